// Stand-in for OpenCV (org.opencv:opencv; its classes call a native library this JVM host cannot load).
package org.opencv.imgproc;

import org.opencv.core.Mat;
import org.opencv.core.Size;

public final class Imgproc {
    public static final int COLOR_RGBA2GRAY = 11;

    private Imgproc() {
    }

    /** Nearest-neighbour resize to dsize (width, height). */
    public static void resize(Mat src, Mat dst, Size dsize) {
        int cols = (int) Math.round(dsize.width);
        int rows = (int) Math.round(dsize.height);
        int ch = src.channels();
        byte[] in = src.data();
        byte[] out = new byte[rows * cols * ch];
        for (int y = 0; y < rows; y++) {
            int sy = Math.min(src.rows() - 1, (int) ((y + 0.5) * src.rows() / rows));
            for (int x = 0; x < cols; x++) {
                int sx = Math.min(src.cols() - 1, (int) ((x + 0.5) * src.cols() / cols));
                System.arraycopy(in, (sy * src.cols() + sx) * ch, out, (y * cols + x) * ch, ch);
            }
        }
        dst.set(rows, cols, ch, out);
    }

    public static void cvtColor(Mat src, Mat dst, int code) {
        if (code != COLOR_RGBA2GRAY || src.channels() != 4) {
            throw new IllegalArgumentException("Only RGBA to grey is supported here");
        }
        byte[] in = src.data();
        byte[] out = new byte[src.rows() * src.cols()];
        for (int i = 0; i < out.length; i++) {
            int r = in[i * 4] & 0xff, g = in[i * 4 + 1] & 0xff, b = in[i * 4 + 2] & 0xff;
            out[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
        }
        dst.set(src.rows(), src.cols(), 1, out);
    }
}
