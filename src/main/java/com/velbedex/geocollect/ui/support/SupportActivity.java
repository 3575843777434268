/*
 * Shows the support screen: onCreate sets the layout, toolbar and drawer, then puts a
 * SupportFragment in contentFrame and builds a SupportPresenter around it. The fragment is looked
 * up first, so a recreated activity reuses the one its fragment manager restored instead of adding
 * a second.
 */
package com.velbedex.geocollect.ui.support;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.util.ActivityUtils;

public class SupportActivity extends BaseActivity {

    private SupportPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
        SupportFragment supportFragment =
                (SupportFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (supportFragment == null) {
            supportFragment = SupportFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), supportFragment, R.id.contentFrame);
        }
        mPresenter = new SupportPresenter(supportFragment);
    }
}
