package com.selvitro.backgroundcapturecamera.utils;

import android.content.Context;

import com.google.ads.consent.ConsentForm;

/**
 * Holds the context and the current consent form shared by both consent listeners.
 */
public final class GdprHelper {
    public ConsentForm consentForm;
    public final Context context;

    public GdprHelper(Context context) {
        this.context = context;
    }
}
