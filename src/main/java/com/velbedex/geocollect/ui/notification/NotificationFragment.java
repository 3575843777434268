/*
 * Notification view: it inflates its own layout and keeps the presenter that NotificationPresenter
 * hands it through setPresenter in its constructor.
 */
package com.velbedex.geocollect.ui.notification;

import android.app.Notification;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velbedex.geocollect.R;

import java.util.List;

public class NotificationFragment extends Fragment implements NotificationContract.View {
    private NotificationContract.Presenter mPresenter;

    /**
     * Takes no arguments; NotificationActivity calls it when no fragment sits in the content
     * frame.
     */
    public static NotificationFragment newInstance(){
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager; the returned view is what gets
        // shown.
        View view = inflater.inflate(R.layout.notification_frag, container, false);
        return view;
    }

    @Override
    public void setPresenter(NotificationContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void displayNotifications(List<Notification> notifications) {

    }
}
