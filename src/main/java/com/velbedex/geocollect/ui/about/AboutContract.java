/*
 * Pairs the about view and presenter types; neither adds methods beyond BaseView and
 * BasePresenter.
 */
package com.velbedex.geocollect.ui.about;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;

public interface AboutContract {
    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
