// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection, not served here). A person is the largest
// blob standing out from the picture's background (mlstandin.Foreground) that is at least 1.3 times as tall as
// wide and a fifth of the picture's height; its landmarks lie where a standing body has them in that box (nose,
// shoulders, hips, ankles). No such blob: a pose without landmarks.
package com.google.mlkit.vision.pose;

import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import mlstandin.Foreground;

public final class PoseDetector {
    PoseDetector() {
    }

    public Task<Pose> process(InputImage image) {
        try {
            Foreground picture = new Foreground(image.getBitmapInternal());
            List<PoseLandmark> landmarks = new ArrayList<>();
            for (Foreground.Blob blob : picture.blobs()) {
                Rect b = blob.box;
                if (b.height() >= 1.3f * b.width() && b.height() >= picture.height / 5) {
                    float[][] where = {{PoseLandmark.NOSE, 0.5f, 0.08f}, {PoseLandmark.LEFT_SHOULDER, 0.8f, 0.2f},
                            {PoseLandmark.RIGHT_SHOULDER, 0.2f, 0.2f}, {PoseLandmark.LEFT_HIP, 0.65f, 0.55f},
                            {PoseLandmark.RIGHT_HIP, 0.35f, 0.55f}, {PoseLandmark.LEFT_ANKLE, 0.65f, 0.95f},
                            {PoseLandmark.RIGHT_ANKLE, 0.35f, 0.95f}};
                    for (float[] w : where) {
                        landmarks.add(new PoseLandmark((int) w[0], new PointF(b.left + w[1] * b.width(), b.top + w[2] * b.height())));
                    }
                    break;
                }
            }
            return Tasks.forResult(new Pose(landmarks));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
