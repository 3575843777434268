package com.velbedex.geocollect.util;

import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Helpers shared by activities.
 */
public class ActivityUtils {

    /**
     * The `fragment` is added to the container view with id `frameId`. The operation is
     * performed by the `fragmentManager`.
     */
    public static void addFragmentToActivity (FragmentManager fragmentManager,
            Fragment fragment, int frameId) {
        // Both throw NullPointerException on null. frameId is not checked.
        Preconditions.checkNotNull(fragmentManager);
        Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit schedules the transaction, so the fragment is not attached yet when this returns.
        transaction.commit();
    }
}
