package com.velbedex.geocollect.ui.report;

import com.velbedex.geocollect.BasePresenter;
import com.velbedex.geocollect.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ReportContract {
    interface View extends BaseView<Presenter>{

        /**
         * Both open methods are called from the view's own click listeners; the presenter never
         * invokes them.
         */
        void openReportMobileAppUrl();
        void openReportCameraUrl();
    }

    interface Presenter extends BasePresenter {

    }
}
