/*
 * start calls getProfile, which reads the logged user from the repository and hands it straight to
 * the view. The constructor registers itself on the view before it stores the repository.
 */
package com.velbedex.geocollect.ui.profile;

import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.data.source.UserRepository;

public class ProfilePresenter implements ProfileContract.Presenter {
    private ProfileContract.View mProfileView;
    private UserRepository mUserRepository;

    public ProfilePresenter(ProfileContract.View profileView, UserRepository userRepository){
        mProfileView = profileView;
        profileView.setPresenter(this);
        mUserRepository = userRepository;
    }


    @Override
    public void getProfile() {
        User loggedUser = mUserRepository.getLoggedUser();
        mProfileView.displayProfile(loggedUser);
    }

    @Override
    public void start() {
        this.getProfile();
    }
}
