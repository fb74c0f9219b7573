// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
package org.opencv.core;

public class MatOfRect extends Mat {
    private Rect[] rects = new Rect[0];

    public MatOfRect() {
    }

    public void fromArray(Rect... array) {
        rects = array.clone();
    }

    public Rect[] toArray() {
        return rects.clone();
    }
}
