/*
 * Tells the system the surface shows fixed-rate content at 30 frames per second.
 */
package com.selvitro.backgroundcapturecamera;

import android.view.Surface;

public final class SurfaceFrameRateHelper {
    public static void setFrameRate(Surface surface) {
        surface.setFrameRate(30.0F, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
    }
}
