package com.velbedex.geocollect;

/**
 * Base interface that any class that wants to act as a presenter in the MVP (Model View Presenter) pattern must implement.
 */
public interface BasePresenter {
    /**
     * Single hook with no arguments; each presenter defines what starting does.
     */
    void start();
}
