package com.selvitro.backgroundcapturecamera.ML;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.objects.DetectedObject;

/**
 * Box and first label of one detected object, scaled from the analysed image to the overlay.
 */
public class ObjectGraphic extends GraphicOverlay.Graphic {
    private final DetectedObject object;
    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint();

    public ObjectGraphic(GraphicOverlay overlay, DetectedObject object) {
        super(overlay);
        this.object = object;
        boxPaint.setColor(Color.CYAN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(36f);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = scale(overlay, object.getBoundingBox());
        canvas.drawRect(box, boxPaint);
        if (!object.getLabels().isEmpty()) {
            canvas.drawText(object.getLabels().get(0).getText(), box.left, box.top, textPaint);
        }
    }

    /** The rectangle of the analysed image (setCameraInfo size) in overlay coordinates. */
    static RectF scale(GraphicOverlay overlay, Rect rect) {
        float sx = overlay.previewWidth > 0 ? (float) overlay.getWidth() / overlay.previewWidth : 1f;
        float sy = overlay.previewHeight > 0 ? (float) overlay.getHeight() / overlay.previewHeight : 1f;
        return new RectF(rect.left * sx, rect.top * sy, rect.right * sx, rect.bottom * sy);
    }
}
