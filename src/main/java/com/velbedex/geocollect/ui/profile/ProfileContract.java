/*
 * Pairs a profile view that shows a User with a presenter whose getProfile fetches that user; the
 * presenter also carries start from BasePresenter.
 */
package com.velbedex.geocollect.ui.profile;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;
import com.velbedex.geocollect.data.User;

public interface ProfileContract {
    public interface View extends BaseView<Presenter> {
        public void displayProfile(User profile);
    }
    public interface Presenter extends BasePresenter {
        public void getProfile();
    }
}
