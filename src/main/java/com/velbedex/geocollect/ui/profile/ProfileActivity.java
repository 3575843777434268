/*
 * Hosts the profile screen: after the layout, toolbar and drawer are set up, it finds or adds the
 * profile fragment. It then creates a presenter wired to that fragment and to the user repository
 * from Injection.
 */
package com.velbedex.geocollect.ui.profile;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class ProfileActivity extends BaseActivity {
    ProfilePresenter mProfilePresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
        ProfileFragment pFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(pFragment == null){
            pFragment = ProfileFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), pFragment, R.id.contentFrame);
        }
        // ProfileFragment.onCreateView calls start on its presenter, so this constructor's
        // setPresenter call has to have run by then.
        mProfilePresenter = new ProfilePresenter(pFragment, Injection.provideUserRepository(this));
    }

}
