// Not a library's class: the picture analysis the ML Kit stand-ins here share (object detection, pose detection,
// selfie segmentation). The background is the median colour of the picture's border; a pixel's foreground
// confidence grows with its colour distance from it; foreground cells of a coarse grid that touch form blobs.
// The face detection stand-in has its skin cells grouped into blobs here too.
package mlstandin;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class Foreground {
    /** Colour distance (mean of the three channels) at which a pixel is surely foreground. */
    private static final float FULL_DISTANCE = 64f;

    public final int width;
    public final int height;
    private final int[] pixels;
    private final int[] background = new int[3];

    public Foreground(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[][] histograms = new int[3][256];
        int count = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % width, y = i / width;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                for (int c = 0; c < 3; c++) {
                    histograms[c][(pixels[i] >> (16 - 8 * c)) & 0xff]++;
                }
                count++;
            }
        }
        for (int c = 0; c < 3; c++) {
            int seen = 0;
            while (seen + histograms[c][background[c]] <= count / 2) {
                seen += histograms[c][background[c]++];
            }
        }
    }

    /** How surely pixel (x, y) is not background, 0 to 1. */
    public float confidence(int x, int y) {
        int p = pixels[y * width + x];
        int distance = 0;
        for (int c = 0; c < 3; c++) {
            distance += Math.abs(((p >> (16 - 8 * c)) & 0xff) - background[c]);
        }
        return Math.min(1f, distance / 3f / FULL_DISTANCE);
    }

    /** A group of touching foreground cells: its box in pixels, its cell count and its mean colour. */
    public static final class Blob {
        public final Rect box;
        public final int cells;
        public final int red, green, blue;

        Blob(Rect box, int cells, int red, int green, int blue) {
            this.box = box;
            this.cells = cells;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        /** Share of the box the blob fills. */
        public float fill(int step) {
            return Math.min(1f, (float) cells * step * step / (box.width() * box.height()));
        }
    }

    /** The grid's cell size for about 80 cells across the longer side. */
    public int step() {
        return Math.max(1, Math.max(width, height) / 80);
    }

    /** Blobs of at least 1/400 of the grid (4 cells at least), largest first. */
    public List<Blob> blobs() {
        int step = step();
        int gw = width / step, gh = height / step;
        boolean[] fore = new boolean[gw * gh];
        int[] colours = new int[fore.length];
        for (int i = 0; i < fore.length; i++) {
            int x = (i % gw) * step + step / 2, y = (i / gw) * step + step / 2;
            fore[i] = confidence(x, y) >= 0.5f;
            colours[i] = pixels[y * width + x];
        }
        return blobs(fore, colours, gw, step, Math.max(4, fore.length / 400));
    }

    /**
     * The blobs of a grid's marked cells (gw cells across, each step pixels wide, colours sampled at their centres)
     * that touch side by side, of minCells cells at least, largest first; their boxes in pixels.
     */
    public static List<Blob> blobs(boolean[] marked, int[] colours, int gw, int step, int minCells) {
        List<Blob> blobs = new ArrayList<>();
        boolean[] seen = new boolean[marked.length];
        for (int start = 0; start < marked.length; start++) {
            if (!marked[start] || seen[start]) continue;
            int left = gw, top = marked.length, right = -1, bottom = -1, cells = 0;
            long r = 0, g = 0, b = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int x = i % gw, y = i / gw;
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
                cells++;
                r += (colours[i] >> 16) & 0xff;
                g += (colours[i] >> 8) & 0xff;
                b += colours[i] & 0xff;
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, i + gw < marked.length ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && marked[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (cells >= minCells) {
                blobs.add(new Blob(new Rect(left * step, top * step, (right + 1) * step, (bottom + 1) * step), cells,
                        (int) (r / cells), (int) (g / cells), (int) (b / cells)));
            }
        }
        blobs.sort((a, c) -> c.cells - a.cells);
        return blobs;
    }
}
