// Stand-in for the ML Kit code scanner (play-services-code-scanner; the ML Kit family is a stand-in here).
// A plain one: scanning needs Play services' camera screen, which this host lacks, so a scan fails at once.
package com.google.mlkit.vision.codescanner;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;

public final class GmsBarcodeScanner {
    GmsBarcodeScanner() {
    }

    public Task<Barcode> startScan() {
        return Tasks.forException(new IllegalStateException("No code scanner camera screen on this host"));
    }
}
