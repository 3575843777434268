package com.velbedex.geocollect.ui.report;

/**
 * Listens to user actions from the UI ({@link ReportFragment}), retrieves the data, and updates the
 * UI as required.
 */
public class ReportPresenter implements ReportContract.Presenter {

    private ReportContract.View mReportView;

    public ReportPresenter(ReportContract.View reportView) {
        this.mReportView = reportView;

        // The view holds its presenter as soon as this constructor returns.
        mReportView.setPresenter(this);
    }

    @Override
    public void start() {

    }
}
