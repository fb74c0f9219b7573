// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
// This stand-in is plain Java, so there is nothing to load.
package org.opencv.android;

public final class OpenCVLoader {
    private OpenCVLoader() {
    }

    public static boolean initDebug() {
        return true;
    }
}
