/*
 * Hosts one level of a file browser for map tiles; opening a folder starts another instance with
 * the deeper path in its intent. It sets up the toolbar and drawer, then finds or adds the
 * fragment and builds its presenter.
 */
package com.velbedex.geocollect.ui.province;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.util.ActivityUtils;

public class ProvinceActivity extends BaseActivity {
    private ProvinceContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.province_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
        ProvinceFragment provinceFragment = (ProvinceFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if(provinceFragment == null){
            provinceFragment = ProvinceFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), provinceFragment, R.id.contentFrame);
        }
        // The activity is passed as context because the presenter casts it back to
        // ProvinceActivity to read the RELATIVE_PATH extra.
        mPresenter = new ProvincePresenter(provinceFragment,
                Injection.provideFSRepository(this),
                Injection.provideProvinceRepository(this),
                this);
    }
}
