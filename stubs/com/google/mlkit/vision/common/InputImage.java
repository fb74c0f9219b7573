// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common; its real classes need ML Kit's runtime, which
// plain Maven and Robolectric don't start, so the ML Kit family is a stand-in here): a bitmap and its rotation.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public final class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        return new InputImage(bitmap, rotationDegrees);
    }

    /** The bitmap as given; detectors here read it unrotated. */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
