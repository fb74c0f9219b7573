// Stand-in for the ML Kit code scanner (play-services-code-scanner; the ML Kit family is a stand-in here).
package com.google.mlkit.vision.codescanner;

import android.content.Context;

public final class GmsBarcodeScanning {
    private GmsBarcodeScanning() {
    }

    public static GmsBarcodeScanner getClient(Context context) {
        return new GmsBarcodeScanner();
    }
}
