/*
 * Defines the calls between the results screen and its presenter: the presenter loads results and
 * pushes them, error messages and progress state to the view through these methods.
 */
package com.velbedex.geocollect.ui.result;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;
import com.velbedex.geocollect.data.Result;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ResultContract {
    interface View extends BaseView<Presenter>{
        void showProgressDialog();

        void hideProgressDialog();

        void showToast(String message);

        void displayResults(List<Result> results);

        void initProgressDialog();
    }

    interface Presenter extends BasePresenter {
        void getResult();
    }
}
