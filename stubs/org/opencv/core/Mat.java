// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
// An image of 8-bit channels, row by row.
package org.opencv.core;

public class Mat {
    int rows;
    int cols;
    int channels = 1;
    byte[] data = new byte[0];

    public Mat() {
    }

    /** Replaces the contents (used by the stand-in's own functions). */
    public void set(int rows, int cols, int channels, byte[] data) {
        this.rows = rows;
        this.cols = cols;
        this.channels = channels;
        this.data = data;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int channels() {
        return channels;
    }

    /** The pixel bytes (used by the stand-in's own functions). */
    public byte[] data() {
        return data;
    }
}
