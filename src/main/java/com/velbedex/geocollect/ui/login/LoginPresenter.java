/*
 * Handles login and session restore for the login screen. login checks connectivity, shows
 * progress and sends the credentials through UserRepository. On a non-zero user id it saves the
 * raw response in Prefs, stores the user in the repository and calls downloadTracks, which fetches
 * the user's tracks, saves them locally and opens the map. start runs checkLogged, which rebuilds
 * the user from the saved profile and opens the map without downloading.
 */
package com.velbedex.geocollect.ui.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.util.Preconditions;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.TrackDataSource;
import com.velbedex.geocollect.data.source.TrackRepository;
import com.velbedex.geocollect.data.source.UserRepository;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to user actions from the UI ({@link LoginFragment}), retrieves the data and updates the
 * UI as required;
 */

public class LoginPresenter implements LoginContract.Presenter {
    private final UserRepository mUserRepository;
    private final TrackRepository mTrackRepository;
    private final LoginContract.View mLoginView;
    /**
     * Used only to reach the connectivity system service.
     */
    private final Activity mActivity;

    public LoginPresenter(UserRepository userRepository,
                          TrackRepository trackRepository,
                          LoginContract.View loginView,
                          LoginActivity activity) {
        mUserRepository = Preconditions.checkNotNull(userRepository, "userRepository cannot be null");
        mTrackRepository = Preconditions.checkNotNull(trackRepository, "trackRepository cannot be null");
        mLoginView = Preconditions.checkNotNull(loginView, "loginView cannot be null");
        mActivity = activity;

        // Registers itself with the view, so creating the presenter is what connects the fragment
        // to it.
        mLoginView.setPresenter(this);
    }

    @Override
    public void login(String username, String password) {
        // With no network only the notice is shown and no progress dialog is opened, so nothing
        // needs hiding.
        if (!isNetworkAvailable()) {
            mLoginView.showNetworkUnavailable();
            return;
        }

        mLoginView.hideNetworkUnavailable();
        mLoginView.showProgressDialog();

        mUserRepository.login(username, password, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = new User(response);
                    // A parsed id of 0 counts as a rejected login, and a response that fails to
                    // parse is treated the same way below.
                    if (user.getId() == 0) {
                        // Login failure
                        mLoginView.showLoginFailed();
                    } else {
                        // Login successfully
                        Prefs.putString(AppConstant.KEY_USER_PROFILE, response.toString());
                        // Save to local
                        mUserRepository.setLoggedUser(user);

                        // The profile is saved before downloading, so a failed download still
                        // leaves a session that checkLogged restores on the next start.
                        downloadTracks();
                    }
                } catch (JSONException e) {
                    mLoginView.showLoginFailed();
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network and server errors end as a plain login failure, which also hides the
                // progress dialog.
                mLoginView.showLoginFailed();
            }
        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A missing active network and one that is not yet connected both count as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void checkLogged() {
        // With no saved profile the login form stays as it is.
        String userProfile = Prefs.getString(AppConstant.KEY_USER_PROFILE, "");
        if (!"".equals(userProfile)) {
            try {
                JSONObject loggedUser = new JSONObject(userProfile);
                User user = new User(loggedUser);
                mUserRepository.setLoggedUser(user);
                // Goto map UI
                mLoginView.openMapUI(false);
            } catch (JSONException e) {
                // A saved profile that cannot be parsed leaves the user on the login form.
                mLoginView.hideProgressDialog();
            }
        }
    }

    @Override
    public void downloadTracks() {
        // Requires a user already stored with setLoggedUser, as both login and checkLogged do
        // before the map opens.
        int userId = mUserRepository.getLoggedUser().getId();
        mTrackRepository.downloadTrack(userId, new TrackDataSource.LoadTracksCallBack() {
            @Override
            public void onTracksLoaded(List<Track> trackList) {
                mLoginView.showToast("Đã lấy được danh sách track. Đang lưu vào dữ liệu cục bộ");
                // Add Tracks to local database
                mTrackRepository.addTracks(trackList, new TrackDataSource.UpdateCallBack() {
                    @Override
                    public void onSuccess() {
                        mLoginView.showToast("Đã lưu dữ liệu offline.");
                        // The static flag is raised only after the local save succeeds.
                        TrackRepository.dirtyData = true;

                        // Open Map UI
                        mLoginView.hideProgressDialog();
                        mLoginView.openMapUI(true);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        mLoginView.showToast("Không thể lưu dữ liệu offline");
                        // On a failed save the user stays on the login screen with the dialog
                        // closed.
                        mLoginView.hideProgressDialog();
                    }
                });
            }

            @Override
            public void onDataNotAvailable() {
                // With no track data the map still opens, just as after a successful save.
                mLoginView.hideProgressDialog();
                mLoginView.openMapUI(true);
            }
        });
    }

    @Override
    public void start() {
        // Check logged user
        checkLogged();
    }
}
