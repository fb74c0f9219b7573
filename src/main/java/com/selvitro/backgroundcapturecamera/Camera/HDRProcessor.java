package com.selvitro.backgroundcapturecamera.Camera;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Merges the frames of an HDR snapshot into one picture, by the snapshot setting listHDRType:
 * exposure bracketing fuses frames taken at different exposures, each pixel weighted by how well
 * exposed it is in each frame; tone mapping averages the frames (less noise) and compresses the
 * brightness range around the picture's mean brightness, lifting shadows and holding highlights.
 */
public final class HDRProcessor {
    public static final int TYPE_EXPOSURE_BRACKETING = 0;
    public static final int TYPE_TONE_MAPPING = 1;

    private HDRProcessor() {
    }

    /**
     * @throws HDRProcessorException when there is no frame or the frames differ in size
     */
    public static Bitmap process(List<Bitmap> frames, int type) throws HDRProcessorException {
        if (frames == null || frames.isEmpty()) {
            throw new HDRProcessorException();
        }
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        int[][] pixels = new int[frames.size()][];
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = frames.get(i);
            if (frame.getWidth() != width || frame.getHeight() != height) {
                throw new HDRProcessorException();
            }
            pixels[i] = new int[width * height];
            frame.getPixels(pixels[i], 0, width, 0, 0, width, height);
        }
        int[] result = type == TYPE_TONE_MAPPING ? toneMap(pixels) : fuseExposures(pixels);
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Per pixel, the frames' colours weighted by closeness of their brightness to mid-grey. */
    private static int[] fuseExposures(int[][] frames) {
        int count = frames[0].length;
        int[] result = new int[count];
        for (int p = 0; p < count; p++) {
            double r = 0, g = 0, b = 0, weights = 0;
            for (int[] frame : frames) {
                int c = frame[p];
                int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
                double luma = (0.299 * cr + 0.587 * cg + 0.114 * cb) / 255.0 - 0.5;
                double weight = Math.exp(-luma * luma / 0.08) + 1e-6;
                r += weight * cr;
                g += weight * cg;
                b += weight * cb;
                weights += weight;
            }
            result[p] = 0xff000000 | clamp(r / weights) << 16 | clamp(g / weights) << 8 | clamp(b / weights);
        }
        return result;
    }

    /** The frames' average, then a global curve (Reinhard) keyed to its log-average brightness. */
    private static int[] toneMap(int[][] frames) {
        int count = frames[0].length;
        double[] rgb = new double[count * 3];
        double logSum = 0;
        double maxLuma = 1e-4;
        for (int p = 0; p < count; p++) {
            double r = 0, g = 0, b = 0;
            for (int[] frame : frames) {
                r += (frame[p] >> 16) & 0xff;
                g += (frame[p] >> 8) & 0xff;
                b += frame[p] & 0xff;
            }
            r /= frames.length * 255.0;
            g /= frames.length * 255.0;
            b /= frames.length * 255.0;
            rgb[p * 3] = r;
            rgb[p * 3 + 1] = g;
            rgb[p * 3 + 2] = b;
            double luma = 0.299 * r + 0.587 * g + 0.114 * b;
            logSum += Math.log(1e-4 + luma);
            maxLuma = Math.max(maxLuma, luma);
        }
        double key = 0.18 / Math.exp(logSum / count);
        double white = key * maxLuma;
        int[] result = new int[count];
        for (int p = 0; p < count; p++) {
            double r = rgb[p * 3], g = rgb[p * 3 + 1], b = rgb[p * 3 + 2];
            double luma = 0.299 * r + 0.587 * g + 0.114 * b;
            double scaled = key * luma;
            double mapped = scaled * (1 + scaled / (white * white)) / (1 + scaled);
            double gain = luma > 0 ? mapped / luma : 0;
            result[p] = 0xff000000 | clamp(r * gain * 255) << 16 | clamp(g * gain * 255) << 8 | clamp(b * gain * 255);
        }
        return result;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
