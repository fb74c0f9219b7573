package com.selvitro.backgroundcapturecamera.ML;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * The coloured segmentation mask ($93 sets bitmap), stretched over the overlay.
 */
public class Seg2Graphic extends GraphicOverlay.Graphic {
    public volatile Bitmap bitmap;

    public Seg2Graphic(GraphicOverlay overlay) {
        super(overlay);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap current = bitmap;
        if (current != null && !current.isRecycled()) {
            canvas.drawBitmap(current, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
    }
}
