// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served here).
// It finds faces as skin-coloured blobs: pixels whose chroma (YCbCr) lies in the skin range are marked on a coarse
// grid, the grid's connected blobs (grouped by mlstandin.Foreground) that are big enough and about as tall as wide
// or taller are the faces, largest first. The fast mode uses a coarser grid.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import mlstandin.Foreground;

public final class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        try {
            return Tasks.forResult(findFaces(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private List<Face> findFaces(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cells = options.performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_FAST ? 80 : 160;
        int step = Math.max(1, Math.max(width, height) / cells);
        int gw = width / step;
        int gh = height / step;
        boolean[] skin = new boolean[gw * gh];
        int[] colours = new int[skin.length];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int c = bitmap.getPixel(gx * step + step / 2, gy * step + step / 2);
                colours[gy * gw + gx] = c;
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
                double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
                skin[gy * gw + gx] = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            }
        }
        List<Face> faces = new ArrayList<>();
        for (Foreground.Blob blob : Foreground.blobs(skin, colours, gw, step, Math.max(4, skin.length / 200))) {
            int bw = blob.box.width() / step, bh = blob.box.height() / step;
            if (bh >= 0.8 * bw && bh <= 2.5 * bw) {
                faces.add(new Face(blob.box));
            }
        }
        return faces;
    }

    /** The stand-in holds no native detector, so there is nothing to release. */
    public void close() {
    }
}
