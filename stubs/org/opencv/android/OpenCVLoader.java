// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader of org.opencv:opencv, an Android library).
// The rest of OpenCV here is the served desktop build (org.openpnp:opencv), whose native library for this machine
// nu.pattern.OpenCV loads; this loads it the way the Android class loads its own.
package org.opencv.android;

public final class OpenCVLoader {
    private OpenCVLoader() {
    }

    /** Loads OpenCV's native library; false when it can't be loaded on this machine. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
