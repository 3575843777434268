/*
 * Screen for recording one stop point. It reads the location and track UUID passed in the starting
 * intent, sets up the toolbar and drawer, then attaches a StopPointFragment and builds a
 * StopPointPresenter around it. The presenter gets the stop point and user repositories from
 * Injection.
 */
package com.velbedex.geocollect.ui.stop_point;

import android.content.Intent;
import android.os.Bundle;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class StopPointActivity extends BaseActivity {

    private CustomLocation mCustomLocation;
    private String mTrackUUID;

    private StopPointPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_point_act);
        // This must run before setupFragment, because the presenter is built from the location and
        // track UUID it stores.
        getDataFromIntent();
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void getDataFromIntent(){
        Intent intent = getIntent();
        mCustomLocation = (CustomLocation) intent.getSerializableExtra(AppConstant.LOCATION);
        mTrackUUID = intent.getStringExtra(AppConstant.TRACK_UUID);
    }

    private void setupFragment(){
        // On recreation the fragment manager already holds the earlier fragment, so it is reused
        // rather than added twice. A new presenter is still made each time.
        StopPointFragment stopPointFragment = (StopPointFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if(stopPointFragment == null){
            stopPointFragment = StopPointFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    stopPointFragment, R.id.contentFrame);
        }

        // The presenter's constructor calls setPresenter on the fragment, which is how the
        // fragment gets the presenter it starts in onCreateView.
        mPresenter = new StopPointPresenter(mCustomLocation,mTrackUUID,stopPointFragment, Injection.provideStopPointRepository(this),
                Injection.provideUserRepository(this));
    }



}
