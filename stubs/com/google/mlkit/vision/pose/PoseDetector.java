// Stand-in for ML Kit pose detection (com.google.mlkit:pose-detection, not served here). A person is the largest
// blob standing out from the picture's background (mlstandin.Foreground) that is at least 1.3 times as tall as
// wide and a fifth of the picture's height; its pose has the seven landmarks of a standing body (nose, shoulders,
// hips, ankles), which the app only counts. No such blob: a pose without landmarks.
package com.google.mlkit.vision.pose;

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
                    for (int i = 0; i < 7; i++) {
                        landmarks.add(new PoseLandmark());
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
