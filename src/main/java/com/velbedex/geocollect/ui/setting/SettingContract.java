/*
 * Pairs the settings view with its presenter: the view loads and shows stored settings and the
 * track date range, while the presenter adds nothing beyond BasePresenter.
 */
package com.velbedex.geocollect.ui.setting;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;

import java.text.ParseException;
import java.util.Date;

public interface SettingContract {

    interface View extends BaseView<Presenter> {

        void getAndDisplayCurrentSetting();

        void initSpinnerImageSizeValues();

        void initStartAndEndDate() throws ParseException;

        void displayAndSaveStartDate(Date date);

        void displayAndSaveEndDate(Date date);

    }

    interface Presenter extends BasePresenter {

    }
}
