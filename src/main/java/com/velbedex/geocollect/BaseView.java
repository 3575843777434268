package com.velbedex.geocollect;

/**
 * Base interface that any class that wants to act as a View in the MVP (Model View Presenter) pattern must implement.
 *
 * @param <T> the presenter for this view.
 */
public interface BaseView<T> {
    /**
     * Links a view to its presenter; T is the presenter type.
     */
    void setPresenter(T presenter);
}
