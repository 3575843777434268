/*
 * Sets up the map screen. onCreate inflates the layout, builds the toolbar and drawer, then calls
 * setupFragment, which attaches a MapFragment to the content frame and builds a MapPresenter
 * around it using repositories from Injection. The presenter is kept in a field and also in the
 * static ServiceProvider.mapPresenter, and the activity forwards back presses and resumes to it.
 */
package com.velbedex.geocollect.ui.map;

import android.os.Bundle;

import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class MapActivity extends BaseActivity {
    private MapContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_act);
        setupToolbar();
        setupDrawer();

        setupFragment();
    }

    private void setupFragment() {
        // Defaults to false when the launching intent carries no such extra.
        boolean isAfterLogin = getIntent().getBooleanExtra(AppConstant.IS_AFTER_LOGIN, false);
        MapFragment mapFragment =
                (MapFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack a duplicate in the same container.
        if (mapFragment == null) {
            mapFragment = MapFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), mapFragment, R.id.contentFrame);
        }

        // Create the presenter
        ServiceProvider.mapPresenter = mPresenter = new MapPresenter(
                mapFragment,
                this,
                isAfterLogin,
                Injection.provideTrackRepository(this),
                Injection.provideMbtilesRepository(this),
                Injection.provideUserRepository(this),
                Injection.provideStopPointRepository(this),
                Injection.provideFSRepository(this)
        );
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the presenter alone decides what pressing back
        // does.
        mPresenter.onExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }
}
