/*
 * Runnable that turns one bitmap into a Wear OS watch preview and passes its bytes to the
 * service's Wear OS send call. When no node id or capability info is cached, it first looks up
 * reachable nodes with the setBitmapString capability. It stops and clears the Wear OS loading
 * flag when the bitmap is null or recycled or no node was found; with isDoVideo it only saves the
 * frame. Otherwise it resizes to 200x200 or 120x120 by IsWearOSPreviewLarge and applies
 * WearOSColorEffectFunction: 2 lightens, 1 desaturates, other values send as is.
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.Wearable;

public final class WearBitmapTask implements Runnable {
    public final MainService service;
    public final Bitmap bitmap;
    public final boolean isDoVideo;

    public WearBitmapTask(MainService service, Bitmap bitmap, boolean isDoVideo) {
        this.service = service;
        this.bitmap = bitmap;
        this.isDoVideo = isDoVideo;
    }

    @Override
    public final void run() {
        MainService s = service;

        try {
            // Look up the reachable watch node when it is not known yet
            if (MainService.transcriptionNodeId == null || s.capabilityInfo == null) {
                // Tasks.await blocks the running thread and throws if called on the main thread,
                // so this task must run on a worker thread.
                s.capabilityInfo = Tasks.await(Wearable.getCapabilityClient(s.getBaseContext())
                        .getCapability("setBitmapString", CapabilityClient.FILTER_REACHABLE));
                // The node id is read again below, after this update, and a null id ends the task.
                s.updateTranscriptionCapability(s.capabilityInfo);
            }

            // A recycled bitmap cannot be drawn or compressed, so it is rejected before any
            // resize.
            if (bitmap == null || bitmap.isRecycled()) {
                s.AppendLogError("beginSendBitmapMessageToWear::recycle or null");
                s.ClearIsLoadingWearOS();
                return;
            }

            if (MainService.transcriptionNodeId == null) {
                s.ClearIsLoadingWearOS();
                return;
            }

            // The video path saves the unresized bitmap and returns before any send.
            if (isDoVideo) {
                s.SaveImageOpenCV(bitmap);
                return;
            }

            Bitmap toSend;
            if (s.WearOSColorEffectFunction == 2) {
                // Lighten with a half-transparent white color filter
                toSend = s.IsWearOSPreviewLarge ? s.getResizedBitmapMLWithFlip(bitmap, 200, 200) : s.getResizedBitmapMLWithFlip(bitmap, 120, 120);

                // A blank bitmap with the resized size and config receives the filtered draw.
                Bitmap enchanted = Bitmap.createBitmap(toSend.getWidth(), toSend.getHeight(), toSend.getConfig());
                Canvas c2 = new Canvas(enchanted);
                Paint tp3 = new Paint();
                // With SRC_OVER the filter lays half-alpha white (127 of 255) over every pixel,
                // moving each channel about halfway to 255, e.g. 0 becomes about 127 and 200 about
                // 227.
                tp3.setColorFilter(new PorterDuffColorFilter(Color.argb(127, 255, 255, 255), PorterDuff.Mode.SRC_OVER));
                c2.setBitmap(enchanted);
                c2.drawBitmap(toSend, 0, 0, tp3);

                byte[] imageBytes = s.bytesFromBitmap(enchanted);
                s.requestTranscriptionBitmapWearOS(imageBytes);

            } else if (s.WearOSColorEffectFunction == 1) {
                // Black White Screen Apply SaturationFilter
                if (s.IsWearOSPreviewLarge) {
                    toSend = s.getResizedBitmapMLWithFlip(bitmap, 200, 200);
                    // The output is fixed at 200x200 ARGB_8888, matching the resize target just
                    // above.
                    Bitmap out200 = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out200);
                    ColorMatrix cm = new ColorMatrix();
                    // Saturation 0 maps each pixel to its luminance, giving a grayscale image.
                    cm.setSaturation(0);
                    // The filter is set on the service's shared paint, so it stays on that Paint
                    // after this task ends.
                    s.paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(toSend, 0, 0, s.paint);

                    byte[] imageBytes = s.bytesFromBitmap(out200);
                    s.requestTranscriptionBitmapWearOS(imageBytes);

                } else {
                    toSend = s.getResizedBitmapMLWithFlip(bitmap, 120, 120);
                    // The output is fixed at 120x120 ARGB_8888, matching the smaller resize
                    // target.
                    Bitmap out120 = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out120);
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    s.paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    canvas.drawBitmap(toSend, 0, 0, s.paint);

                    byte[] imageBytes = s.bytesFromBitmap(out120);
                    s.requestTranscriptionBitmapWearOS(imageBytes);

                }
            } else {
                // No color effect
                if (s.IsWearOSPreviewLarge) {
                    toSend = s.getResizedBitmapMLWithFlip(bitmap, 200, 200);
                } else {
                    toSend = s.getResizedBitmapMLWithFlip(bitmap, 120, 120);
                }

                byte[] imageBytes = s.bytesFromBitmap(toSend);
                s.requestTranscriptionBitmapWearOS(imageBytes);

                // Only the no-effect path recycles the resized bitmap once its bytes are taken.
                toSend.recycle();
            }

        } catch (Exception e) {
            s.AppendLogError(e.toString());
            e.printStackTrace();
            e.toString();
            // Any failure, including an interrupted or failed capability lookup, is logged and
            // clears the Wear OS loading flag.
            s.ClearIsLoadingWearOS();
        }
    }
}
