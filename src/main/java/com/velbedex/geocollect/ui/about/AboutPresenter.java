/*
 * Presenter for the about screen; start performs no work.
 */
package com.velbedex.geocollect.ui.about;

public class AboutPresenter implements AboutContract.Presenter{
    @Override
    public void start() {

    }
}
