/*
 * Shows the about screen by setting its layout and then running the toolbar and drawer setup
 * inherited from BaseActivity.
 */
package com.velbedex.geocollect.ui.about;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
    }

}
