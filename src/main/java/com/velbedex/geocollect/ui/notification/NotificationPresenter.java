/*
 * Links a notification view to this presenter: the constructor keeps the view and the activity,
 * then registers itself on the view through setPresenter.
 */
package com.velbedex.geocollect.ui.notification;

public class NotificationPresenter implements NotificationContract.Presenter {
    private NotificationContract.View mNotificationView;
    private NotificationActivity mActivity;

    public NotificationPresenter(NotificationContract.View view, NotificationActivity activity){
        mNotificationView = view;
        mActivity = activity;
        mNotificationView.setPresenter(this);
    }

    @Override
    public void getNotifications() {

    }

}
