/*
 * Presenter for the settings screen: the constructor stores the view and both repositories and
 * registers itself with the view. start is empty and no other method is defined, so all reading
 * and saving of settings happens in the fragment.
 */
package com.velbedex.geocollect.ui.setting;

import androidx.annotation.NonNull;

import com.velbedex.geocollect.data.source.TrackRepository;
import com.velbedex.geocollect.data.source.UserRepository;

public class SettingPresenter implements SettingContract.Presenter {

    public SettingPresenter(@NonNull SettingContract.View mSettingView,
                            @NonNull UserRepository mUserRepository,
                            @NonNull TrackRepository mTrackingRepository) {
        this.mSettingView = mSettingView;
        this.mUserRepository = mUserRepository;
        this.mTrackingRepository = mTrackingRepository;

        // Registration runs in the constructor, so the view holds its presenter as soon as
        // SettingActivity builds this object.
        mSettingView.setPresenter(this);
    }

    private SettingContract.View mSettingView;
    private UserRepository mUserRepository;
    private TrackRepository mTrackingRepository;

    @Override
    public void start() {

    }



}
