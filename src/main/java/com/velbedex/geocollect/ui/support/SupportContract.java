/*
 * Pairs the support screen's view and presenter types; neither adds anything to the base view and
 * presenter interfaces.
 */
package com.velbedex.geocollect.ui.support;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;

public interface SupportContract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
