package com.selvitro.backgroundcapturecamera.ML;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.mlkit.vision.face.Face;

/**
 * Outlines one detected face ($63 sets face after adding the graphic), scaled from the analysed
 * image to the overlay.
 */
public class FaceContourGraphic extends GraphicOverlay.Graphic {
    public volatile Face face;
    private final Paint paint = new Paint();

    public FaceContourGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    @Override
    public void draw(Canvas canvas) {
        Face current = face;
        if (current != null) {
            canvas.drawRect(ObjectGraphic.scale(overlay, current.getBoundingBox()), paint);
        }
    }
}
