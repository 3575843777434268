/*
 * Hosts the track history screen: onCreate sets the layout, toolbar and drawer, then setupFragment
 * finds or adds a TrackHistoryFragment in contentFrame. A TrackHistoryPresenter is then built from
 * that fragment and the track, user and stop point repositories that Injection supplies for this
 * activity.
 */
package com.velbedex.geocollect.ui.track_history;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class TrackHistoryActivity extends BaseActivity {

    private TrackHistoryPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.track_history_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
        TrackHistoryFragment trackHistoryFragment =
                (TrackHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // A fragment restored after recreation is reused rather than stacked under a new one, but
        // the presenter is rebuilt on every onCreate.
        if (trackHistoryFragment == null) {
            trackHistoryFragment = TrackHistoryFragment.newInstance();

            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), trackHistoryFragment, R.id.contentFrame);
        }

        mPresenter = new TrackHistoryPresenter(
                trackHistoryFragment,
                Injection.provideTrackRepository(this),
                Injection.provideUserRepository(this),
                Injection.provideStopPointRepository(this));
    }
}
