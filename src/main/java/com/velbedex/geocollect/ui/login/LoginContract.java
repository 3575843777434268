/*
 * Defines the calls between the login screen and its presenter. The view forwards credentials, and
 * the presenter drives the progress dialog, error text, network notice, toasts and navigation to
 * the map.
 */
package com.velbedex.geocollect.ui.login;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;

public interface LoginContract {
    interface View extends BaseView<Presenter> {
        void openMapUI(boolean isAfterLogin);
        void showLoginFailed();
        void hideNetworkUnavailable();
        void showNetworkUnavailable();
        void showToast(String message);

        void initProgressDialog();

        void showProgressDialog();

        void hideProgressDialog();
    }

    interface Presenter extends BasePresenter {
        void login(String username, String password);

        void downloadTracks();
    }
}
