// Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie, not served here). The mask has the
// picture's size; each pixel's value is how surely it is not the picture's background (mlstandin.Foreground), as
// floats in row order.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;

import mlstandin.Foreground;

public final class Segmenter {
    Segmenter() {
    }

    public Task<SegmentationMask> process(InputImage image) {
        try {
            Foreground picture = new Foreground(image.getBitmapInternal());
            ByteBuffer buffer = ByteBuffer.allocateDirect(picture.width * picture.height * 4);
            for (int y = 0; y < picture.height; y++) {
                for (int x = 0; x < picture.width; x++) {
                    buffer.putFloat(picture.confidence(x, y));
                }
            }
            buffer.rewind();
            return Tasks.forResult(new SegmentationMask(buffer, picture.width, picture.height));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
