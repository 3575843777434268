/*
 * Pairs a notification presenter, whose getNotifications fetches notifications, with a view that
 * displays a list of platform Notification objects.
 */
package com.velbedex.geocollect.ui.notification;

import android.app.Notification;

import com.velbedex.geocollect.BaseView;

import java.util.List;

public interface NotificationContract {
    public interface Presenter{
        public void getNotifications();
    }
    public interface View extends BaseView<Presenter> {
        public void displayNotifications(List<Notification> notifications);
    }
}
