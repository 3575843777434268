/*
 * Launcher activity that builds the login screen. It reuses the LoginFragment already in the
 * content frame, or adds a new one, and then creates a LoginPresenter with the user and track
 * repositories, the fragment as its view and this activity.
 */
package com.velbedex.geocollect.ui.login;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

/**
 * The launcher: hosts the login form and wires its presenter. A stored profile skips the form and
 * opens the map.
 */
public class LoginActivity extends BaseActivity {

    private LoginPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        setupFragment();
    }

    private void setupFragment() {
        // After a recreation the fragment manager restores the earlier fragment, so it is looked
        // up first to avoid stacking a second form.
        LoginFragment loginFragment =
                (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), loginFragment, R.id.contentFrame);
        }

        // A new presenter is created on every onCreate, including after recreation, and is given
        // the fragment found or just added.
        mPresenter = new LoginPresenter(
                Injection.provideUserRepository(this),
                Injection.provideTrackRepository(this),
                loginFragment,
                this);
    }
}
