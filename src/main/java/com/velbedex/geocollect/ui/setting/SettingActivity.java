/*
 * Hosts the settings screen: it inflates the activity layout, sets up the toolbar and drawer, then
 * puts a SettingFragment in the content frame and binds a SettingPresenter to it, which is given
 * the user and track repositories from Injection.
 */
package com.velbedex.geocollect.ui.setting;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class SettingActivity extends BaseActivity {

    private SettingContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
        SettingFragment fragment = (SettingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);

        // After recreation the fragment manager already holds the restored fragment, so a second
        // one is only added on first creation.
        if (fragment == null) {
            // Create the fragment
            fragment = SettingFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), fragment, R.id.contentFrame
            );
        }

        // A new presenter is built on every onCreate, including recreation; its constructor
        // registers itself with the fragment through setPresenter.
        mPresenter = new SettingPresenter(fragment, Injection.provideUserRepository(SettingActivity.this),
                Injection.provideTrackRepository(SettingActivity.this));

    }

}
