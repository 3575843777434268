/*
 * Pairs the stop point form's View, which shows reasons, toasts, dialogs and closes the screen,
 * with its Presenter, which fills the reason list and saves a point.
 */
package com.velbedex.geocollect.ui.stop_point;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;
import com.velbedex.geocollect.data.StopPoint;

import java.util.List;

public interface StopPointContract {
    interface View extends  BaseView<Presenter>{
        void showToast(String message);
        void initProgressDialog();
        void showProgressDialog();
        void hideProgressDialog();
        void save();
        void takeAPhoto();

        void back();

        void displaySpinnerItem(List<String> items);
    }

    interface Presenter extends BasePresenter{
        void save(StopPoint stopPoint);

        void initSpinner();

    }
}
