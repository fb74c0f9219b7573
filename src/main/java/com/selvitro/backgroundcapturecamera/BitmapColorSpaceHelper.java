/*
 * Sets the preferred color space on bitmap decode options, which BitmapFactory then applies when
 * decoding with them.
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class BitmapColorSpaceHelper {
    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
