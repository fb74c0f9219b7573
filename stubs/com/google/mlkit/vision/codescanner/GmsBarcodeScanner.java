// Stand-in for the ML Kit code scanner (play-services-code-scanner; the ML Kit family is a stand-in here).
// A device's scanner opens Play services' camera screen; this host has none, so the camera's view is a
// picture file named by the JVM property "mlkit.codescanner.picture", and the code in it is decoded with
// zxing. No property, no readable picture or no code in it: the scan fails.
package com.google.mlkit.vision.codescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public final class GmsBarcodeScanner {
    public static final String PICTURE_PROPERTY = "mlkit.codescanner.picture";

    GmsBarcodeScanner() {
    }

    public Task<Barcode> startScan() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap view = path == null ? null : BitmapFactory.decodeFile(path);
        if (view == null) {
            return Tasks.forException(new IllegalStateException("No camera picture to scan (" + PICTURE_PROPERTY + ")"));
        }
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        view.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        try {
            BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(view.getWidth(), view.getHeight(), pixels)));
            MultiFormatReader reader = new MultiFormatReader();
            Result code;
            try {
                code = reader.decode(picture);
            } catch (NotFoundException e) {
                // zxing's finder misses some upright codes that fill the view (a screen shown close up): read it whole
                code = reader.decode(picture, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
            }
            return Tasks.forResult(new Barcode(code.getText()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
