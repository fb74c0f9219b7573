// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
package org.opencv.core;

public class MatOfDouble extends Mat {
    public MatOfDouble() {
    }
}
