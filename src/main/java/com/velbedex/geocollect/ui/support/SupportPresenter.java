/*
 * Keeps the support view it is built with; start does nothing, so the screen stays static.
 */
package com.velbedex.geocollect.ui.support;

public class SupportPresenter implements SupportContract.Presenter {

    private SupportContract.View mSupportView;

    public SupportPresenter(SupportContract.View mSupportView) {
        this.mSupportView = mSupportView;
    }

    @Override
    public void start() {

    }
}
