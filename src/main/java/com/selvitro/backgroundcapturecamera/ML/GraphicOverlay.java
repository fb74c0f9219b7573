package com.selvitro.backgroundcapturecamera.ML;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View laid over the camera preview that draws the graphics of the ML detectors (faces, objects,
 * segmentation masks). The service clears it and adds one graphic per result; each graphic asks
 * for a redraw through its overlay.
 */
public class GraphicOverlay extends View {

    /**
     * One item drawn on the overlay. Subclasses draw in view coordinates.
     */
    public abstract static class Graphic {
        public GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    private final List<Graphic> graphics = new ArrayList<>();
    // Size of the analysed camera image and the lens facing, for graphics that scale to the view.
    public int previewWidth;
    public int previewHeight;
    public int facing;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.facing = facing;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
