/*
 * States of the map screen that MapPresenter switches its start/stop controls on.
 */
package com.velbedex.geocollect.ui.map;

public enum MapStatus {
    TRACKING,
    NO_TRACKING,
    ADMIN
}
