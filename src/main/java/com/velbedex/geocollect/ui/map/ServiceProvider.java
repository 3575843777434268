/*
 * Global static slot for a map presenter, null until something assigns it.
 */
package com.velbedex.geocollect.ui.map;

public class ServiceProvider {
    public static MapContract.Presenter mapPresenter = null;
}
