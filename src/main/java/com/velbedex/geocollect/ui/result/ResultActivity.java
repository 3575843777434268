/*
 * Hosts the results screen: after the toolbar and drawer, it finds or adds the result fragment in
 * contentFrame and builds a presenter around it with user and result repositories from Injection.
 * The presenter's constructor registers itself on the fragment, and the fragment needs that before
 * its view is created, because onCreateView starts loading.
 */
package com.velbedex.geocollect.ui.result;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class ResultActivity extends BaseActivity {

    private ResultContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_act);

        setupToolbar();

        setupDrawer();

        setupFragment();
    }

    private void setupFragment() {
        ResultFragment resultFragment = (ResultFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (resultFragment == null){
            //Create frag
            resultFragment = ResultFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    resultFragment,
                    R.id.contentFrame);
        }

        //Create the presenter
        mPresenter = new ResultPresenter(resultFragment,
                Injection.provideUserRepository(this),
                Injection.provideResultRepository(this));
    }

}
