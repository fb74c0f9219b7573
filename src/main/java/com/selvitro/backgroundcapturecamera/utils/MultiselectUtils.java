package com.selvitro.backgroundcapturecamera.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Helpers for the galleries' multi-select (action) mode.
 */
public final class MultiselectUtils {

    /**
     * Colours the status bar of the fragment's activity; nothing happens while it is detached.
     */
    public static void setSystemBarColor(Fragment fragment, int colorRes) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
