/*
 * A view whose draw hands its canvas to every registered callback in the order they were added, so
 * other code can paint onto it without subclassing. draw is synchronized and does not call
 * super.draw, so only the callbacks paint. An exception from one callback is logged and skips the
 * callbacks after it.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.LinkedList;

public class OverlayView extends View {
    public final LinkedList<DrawCallback> callbacks = new LinkedList<>();
    public final String TAG = "BVRUltimateTAG";
    public OverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public final void addCallback(final DrawCallback callback) {
        callbacks.add(callback);
    }
    @Override
    public final synchronized void draw(final Canvas canvas) {
        try {
            for (final DrawCallback callback : callbacks) {
                callback.drawCallback(canvas);
            }
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    public interface DrawCallback {
        void drawCallback(final Canvas canvas);
    }
}
