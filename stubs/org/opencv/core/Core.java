// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
package org.opencv.core;

public final class Core {
    public static final int ROTATE_90_CLOCKWISE = 0;
    public static final int ROTATE_180 = 1;
    public static final int ROTATE_90_COUNTERCLOCKWISE = 2;

    private Core() {
    }

    public static void rotate(Mat src, Mat dst, int rotateCode) {
        boolean quarter = rotateCode != ROTATE_180;
        int rows = quarter ? src.cols : src.rows;
        int cols = quarter ? src.rows : src.cols;
        int ch = src.channels;
        byte[] out = new byte[src.data.length];
        for (int y = 0; y < src.rows; y++) {
            for (int x = 0; x < src.cols; x++) {
                int nx, ny;
                if (rotateCode == ROTATE_180) {
                    nx = src.cols - 1 - x;
                    ny = src.rows - 1 - y;
                } else if (rotateCode == ROTATE_90_CLOCKWISE) {
                    nx = src.rows - 1 - y;
                    ny = x;
                } else {
                    nx = y;
                    ny = src.cols - 1 - x;
                }
                System.arraycopy(src.data, (y * src.cols + x) * ch, out, (ny * cols + nx) * ch, ch);
            }
        }
        dst.set(rows, cols, ch, out);
    }

    /** flipCode 0 flips top to bottom, a positive one left to right, a negative one both. */
    public static void flip(Mat src, Mat dst, int flipCode) {
        int ch = src.channels;
        byte[] out = new byte[src.data.length];
        for (int y = 0; y < src.rows; y++) {
            int ny = flipCode <= 0 ? src.rows - 1 - y : y;
            for (int x = 0; x < src.cols; x++) {
                int nx = flipCode != 0 ? src.cols - 1 - x : x;
                System.arraycopy(src.data, (y * src.cols + x) * ch, out, (ny * src.cols + nx) * ch, ch);
            }
        }
        dst.set(src.rows, src.cols, ch, out);
    }
}
