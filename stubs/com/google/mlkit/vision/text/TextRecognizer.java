// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition, not served here).
// It reads printed Latin letters and digits: the picture is split into ink and paper at the grey level that best
// separates the two (Otsu), into lines by rows without ink and into characters by columns without ink (a wide gap is
// a space); each character's box, scaled to a small grid, is matched against the same letters drawn in the device's
// default typeface, together with its width-to-height ratio and its height against the line's tallest character.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public final class TextRecognizer {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int GRID_W = 10;
    private static final int GRID_H = 14;
    private static List<float[]> templates;

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        try {
            return Tasks.forResult(new Text(read(image.getBitmapInternal())));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static String read(Bitmap bitmap) {
        boolean[][] ink = binarize(bitmap);
        List<float[]> known = templates();
        StringBuilder text = new StringBuilder();
        for (int[] line : bands(ink)) {
            List<int[]> glyphs = glyphs(ink, line[0], line[1]);
            int tallest = 1;
            for (int[] g : glyphs) {
                tallest = Math.max(tallest, g[3] - g[1]);
            }
            StringBuilder lineText = new StringBuilder();
            int lastRight = -1;
            for (int[] g : glyphs) {
                if (lastRight >= 0 && g[0] - lastRight > 0.35 * tallest) {
                    lineText.append(' ');
                }
                lineText.append(classify(features(ink, g, tallest), known));
                lastRight = g[2];
            }
            if (lineText.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(lineText);
            }
        }
        return text.toString();
    }

    /** ink[y][x]: the pixel is on the darker side of Otsu's threshold (the lighter one if that is rarer). */
    private static boolean[][] binarize(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] luma = new int[w * h];
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            luma[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
            histogram[luma[i]]++;
        }
        double total = 0;
        for (int v = 0; v < 256; v++) {
            total += v * (double) histogram[v];
        }
        double sumDark = 0, best = -1;
        int darkCount = 0, threshold = 128;
        for (int v = 0; v < 256; v++) {
            darkCount += histogram[v];
            sumDark += v * (double) histogram[v];
            int lightCount = pixels.length - darkCount;
            if (darkCount == 0 || lightCount == 0) {
                continue;
            }
            double meanDark = sumDark / darkCount;
            double meanLight = (total - sumDark) / lightCount;
            double between = (double) darkCount * lightCount * (meanDark - meanLight) * (meanDark - meanLight);
            if (between > best) {
                best = between;
                threshold = v;
            }
        }
        int dark = 0;
        for (int v = 0; v <= threshold; v++) {
            dark += histogram[v];
        }
        boolean inkIsDark = dark <= pixels.length / 2;
        boolean[][] ink = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                ink[y][x] = (luma[y * w + x] <= threshold) == inkIsDark;
            }
        }
        return ink;
    }

    /** Runs of rows holding ink: {top, bottom exclusive}. */
    private static List<int[]> bands(boolean[][] ink) {
        List<int[]> bands = new ArrayList<>();
        int start = -1;
        for (int y = 0; y <= ink.length; y++) {
            boolean any = false;
            if (y < ink.length) {
                for (boolean b : ink[y]) {
                    if (b) {
                        any = true;
                        break;
                    }
                }
            }
            if (any && start < 0) {
                start = y;
            } else if (!any && start >= 0) {
                if (y - start >= 5) {
                    bands.add(new int[]{start, y});
                }
                start = -1;
            }
        }
        return bands;
    }

    /** Runs of columns holding ink within a line, each trimmed to its ink: {left, top, right, bottom}, exclusive ends. */
    private static List<int[]> glyphs(boolean[][] ink, int top, int bottom) {
        List<int[]> glyphs = new ArrayList<>();
        int width = ink[0].length;
        int start = -1;
        for (int x = 0; x <= width; x++) {
            boolean any = false;
            if (x < width) {
                for (int y = top; y < bottom && !any; y++) {
                    any = ink[y][x];
                }
            }
            if (any && start < 0) {
                start = x;
            } else if (!any && start >= 0) {
                int gTop = bottom, gBottom = top;
                for (int y = top; y < bottom; y++) {
                    for (int gx = start; gx < x; gx++) {
                        if (ink[y][gx]) {
                            gTop = Math.min(gTop, y);
                            gBottom = Math.max(gBottom, y + 1);
                            break;
                        }
                    }
                }
                glyphs.add(new int[]{start, gTop, x, gBottom});
                start = -1;
            }
        }
        return glyphs;
    }

    /** The share of ink in each cell of the box's grid, then its width/height and height/tallest. */
    private static float[] features(boolean[][] ink, int[] box, int tallest) {
        float[] f = new float[GRID_W * GRID_H + 2];
        int w = box[2] - box[0];
        int h = box[3] - box[1];
        for (int gy = 0; gy < GRID_H; gy++) {
            for (int gx = 0; gx < GRID_W; gx++) {
                int x0 = box[0] + gx * w / GRID_W, x1 = Math.max(x0 + 1, box[0] + (gx + 1) * w / GRID_W);
                int y0 = box[1] + gy * h / GRID_H, y1 = Math.max(y0 + 1, box[1] + (gy + 1) * h / GRID_H);
                int on = 0, all = 0;
                for (int y = y0; y < y1 && y < box[3]; y++) {
                    for (int x = x0; x < x1 && x < box[2]; x++) {
                        all++;
                        if (ink[y][x]) {
                            on++;
                        }
                    }
                }
                f[gy * GRID_W + gx] = all == 0 ? 0 : (float) on / all;
            }
        }
        f[GRID_W * GRID_H] = 4f * w / h;
        f[GRID_W * GRID_H + 1] = 8f * h / tallest;
        return f;
    }

    private static char classify(float[] f, List<float[]> known) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < known.size(); i++) {
            float[] t = known.get(i);
            double d = 0;
            for (int k = 0; k < f.length; k++) {
                d += (f[k] - t[k]) * (f[k] - t[k]);
            }
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return ALPHABET.charAt(best);
    }

    /** Each letter drawn alone, black on white, in the default typeface; heights measured against "H". */
    private static synchronized List<float[]> templates() {
        if (templates == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(96);
            int capHeight = glyphBox(paint, 'H')[2];
            List<float[]> list = new ArrayList<>();
            for (int i = 0; i < ALPHABET.length(); i++) {
                int[] drawn = glyphBox(paint, ALPHABET.charAt(i));
                boolean[][] ink = drawnInk(paint, ALPHABET.charAt(i));
                list.add(features(ink, new int[]{drawn[0], drawn[1], drawn[0] + drawn[3], drawn[1] + drawn[2]}, Math.max(1, capHeight)));
            }
            templates = list;
        }
        return templates;
    }

    /** {left, top, height, width} of the letter's ink as drawn by drawnInk. */
    private static int[] glyphBox(Paint paint, char c) {
        boolean[][] ink = drawnInk(paint, c);
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < ink.length; y++) {
            for (int x = 0; x < ink[y].length; x++) {
                if (ink[y][x]) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        if (right < 0) {
            return new int[]{0, 0, 1, 1};
        }
        return new int[]{left, top, bottom - top, right - left};
    }

    private static boolean[][] drawnInk(Paint paint, char c) {
        int size = 160;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(String.valueOf(c), 20, 120, paint);
        int[] pixels = new int[size * size];
        bitmap.getPixels(pixels, 0, size, 0, 0, size, size);
        boolean[][] ink = new boolean[size][size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                ink[y][x] = (pixels[y * size + x] & 0xff) < 128;
            }
        }
        bitmap.recycle();
        return ink;
    }
}
