package com.velbedex.geocollect.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the screen the activity is shown on, in pixels.
 */
public class ScreensUtil {
    private final DisplayMetrics mDisplayMetrics;

    public ScreensUtil(Activity activity) {
        mDisplayMetrics = activity.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return mDisplayMetrics.widthPixels;
    }

    public int getHeight() {
        return mDisplayMetrics.heightPixels;
    }
}
