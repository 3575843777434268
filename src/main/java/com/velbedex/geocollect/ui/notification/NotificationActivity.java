/*
 * Hosts the notification screen: it inflates the layout and sets up the toolbar and drawer from
 * the base activity. It then finds or adds the notification fragment in the content frame and
 * binds a new presenter to it.
 */
package com.velbedex.geocollect.ui.notification;

import android.os.Bundle;

import com.velbedex.geocollect.BaseActivity;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.util.ActivityUtils;

public class NotificationActivity extends BaseActivity {
    private NotificationContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_act);
        setupToolbar();
        setupDrawer();
        setupFragment();
    }

    private void setupFragment() {
        NotificationFragment notificationFragment = (NotificationFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager may already hold the fragment, so a new one is
        // added only when the frame is empty; the presenter is rebuilt either way.
        if(notificationFragment == null){
            notificationFragment = NotificationFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), notificationFragment, R.id.contentFrame);
        }
        mPresenter = new NotificationPresenter(notificationFragment, this);
    }
}
