// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served here).
// It finds faces as skin-coloured blobs: pixels whose chroma (YCbCr) lies in the skin range are marked on a coarse
// grid, the grid's connected blobs that are big enough and about as tall as wide or taller are the faces, largest
// first. The fast mode uses a coarser grid.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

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
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                int c = bitmap.getPixel(gx * step + step / 2, gy * step + step / 2);
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
                double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
                skin[gy * gw + gx] = cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
            }
        }
        List<int[]> blobs = new ArrayList<>();
        boolean[] seen = new boolean[skin.length];
        int minCells = Math.max(4, skin.length / 200);
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) continue;
            int[] box = {gw, gh, -1, -1, 0}; // left, top, right, bottom, cell count
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int i = queue.poll();
                int x = i % gw, y = i / gw;
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
                box[4]++;
                int[] next = {x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            int bw = box[2] - box[0] + 1, bh = box[3] - box[1] + 1;
            if (box[4] >= minCells && bh >= 0.8 * bw && bh <= 2.5 * bw) {
                blobs.add(box);
            }
        }
        blobs.sort((a, b) -> b[4] - a[4]);
        List<Face> faces = new ArrayList<>();
        for (int[] box : blobs) {
            faces.add(new Face(new Rect(box[0] * step, box[1] * step, (box[2] + 1) * step, (box[3] + 1) * step)));
        }
        return faces;
    }
}
