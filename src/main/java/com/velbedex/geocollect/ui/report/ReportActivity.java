/*
 * Hosts the report screen: after the toolbar and drawer are set up, it reuses the fragment already
 * in contentFrame or adds a new one, then creates a presenter bound to that fragment.
 */
package com.velbedex.geocollect.ui.report;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.util.ActivityUtils;

public class ReportActivity extends BaseActivity {

    private ReportContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_act);

        setupToolbar();

        setupDrawer();

        setupFragment();
    }

    private void setupFragment() {
        ReportFragment reportFragment = (ReportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // On recreation the fragment manager still holds the earlier fragment, so a second one is
        // not added; a new presenter is still built and attached each time.
        if (reportFragment == null){
            //Create frag
            reportFragment = ReportFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    reportFragment,
                    R.id.contentFrame);
        }

        //Create the presenter
        mPresenter = new ReportPresenter(reportFragment);
    }

}
