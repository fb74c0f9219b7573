package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.selvitro.backgroundcapturecamera.ML.GraphicOverlay;
import com.selvitro.backgroundcapturecamera.ML.ObjectGraphic;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.mlkit.vision.objects.DetectedObject;

import java.util.Iterator;
import java.util.List;

/**
 * Serves two callback roles; target holds the MainService for onSuccess and the
 * AnalyticsDeferredProxy for logEvent, and each cast fails if the other kind was passed in.
 */
public final class ObjectDetectionResultListener implements OnSuccessListener, AnalyticsEventLogger {
    public final Object target;

    public ObjectDetectionResultListener(Object obj) {
        this.target = obj;
    }

    @Override // com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger
    public final void logEvent(String str, Bundle bundle) {
        AnalyticsDeferredProxy.$r8$lambda$Xg2Kwpim1JVk7PGmD_W0PC8IiHo((AnalyticsDeferredProxy) this.target, str, bundle);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        MainService service = (MainService) this.target;
        List<DetectedObject> detectedObjects = (List) obj;
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        int foundTarget = 0;
        service.getClass();
        try {
            try {
                // A null or empty result ends here without touching the overlay, saving anything
                // or starting recording.
                if (detectedObjects == null || detectedObjects.isEmpty()) {
                    service.AppendLogError("loadTesnsor::tensor model loaded::8");
                    return;
                }
                service.AppendLogError("loadTesnsor::tensor model loaded::9");
                service.InitOnce();
                service.AppendLogError("loadTesnsor::tensor model loaded::10");
                GraphicOverlay graphicOverlay = service.mGraphicOverlay;
                if (graphicOverlay != null) {
                    // The overlay is cleared before this frame's graphics are added, so boxes from
                    // the previous frame do not linger.
                    graphicOverlay.clear();
                }
                for (DetectedObject detectedObject : detectedObjects) {
                    for (DetectedObject.Label label : detectedObject.getLabels()) {
                        String text = label.getText();
                        // Only labels strictly above 0.7 count. A label at exactly 0.7 neither
                        // draws a box nor marks a target.
                        if (label.getConfidence() > 0.7) {
                            label.getIndex();
                            if (!text.equals("N/A")) {
                                text.equals("");
                            }
                            detectedObject.getTrackingId();
                            GraphicOverlay graphicOverlay2 = service.mGraphicOverlay;
                            if (graphicOverlay2 != null) {
                                // A graphic is added for each qualifying label, so an object with
                                // two labels above 0.7 is added twice.
                                graphicOverlay2.add(new ObjectGraphic(graphicOverlay2, detectedObject));
                            }
                            foundTarget = 1;
                        }
                    }
                }
                if (foundTarget != 0) {
                    // With both YUV and max-resolution saving enabled, the focus-lock path runs
                    // and this callback saves no frame itself.
                    if (service.IsPreferYUV && service.IsMotionSaveMaxResImages) {
                        service.lockFocusNew();
                    } else {
                        service.AppendLogError("loadTesnsor::tensor model loaded::14");
                        // Saves are throttled to more than 1000 ms apart. For example, a save at
                        // 5000 blocks the next one until elapsedRealtime passes 6000.
                        if (SystemClock.elapsedRealtime() - service.mLastImageSaveTime > 1000) {
                            // The save flag is claimed atomically, so only one save starts at a
                            // time. If it is already taken, lastMLBitmap is recycled instead.
                            if (service.IsStillSaving.compareAndSet(false, true)) {
                                service.mLastImageSaveTime = SystemClock.elapsedRealtime();
                                service.AppendLogError("loadTesnsor::tensor model loaded::15");
                                byte[] bytesYUV420 = service.bytesYUV420;
                                int width = service.mImageMotionDetectionSize.getWidth();
                                int height = service.mImageMotionDetectionSize.getHeight();
                                // The NV21 frame is encoded as a JPEG at quality 95, using the
                                // motion-detection size, before it is decoded into a Bitmap.
                                byte[] jpeg = MainService.NV21toJPEG(width, height, 95, bytesYUV420);
                                Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                                // If decoding fails, the method returns. StartRecordingML is
                                // skipped, but mProcessing is still cleared.
                                if (bmp == null) {
                                    return;
                                }
                                Bitmap finalBmp = service.RotateBitmapAndFlip(bmp, service.Rotate);
                                try {
                                    if (service.DrawMLLabelsOnImages) {
                                        Canvas canvas = new Canvas(finalBmp);
                                        GraphicOverlay graphicOverlay3 = new GraphicOverlay(service.mContext, null);
                                        graphicOverlay3.setCameraInfo(640, 480, 0);
                                        for (DetectedObject detectedObject2 : detectedObjects) {
                                            float max = 0.0f;
                                            String temp = "";
                                            // Labels are not filtered by confidence here, and an
                                            // object with no labels draws an empty string.
                                            Iterator<DetectedObject.Label> it2 = detectedObject2.getLabels().iterator();
                                            while (it2.hasNext()) {
                                                DetectedObject.Label label2 = it2.next();
                                                String text2 = label2.getText();
                                                float confidence = label2.getConfidence();
                                                // "Person" sets the text but leaves max unchanged.
                                                // So with [Person 0.9, Dog 0.5], Dog replaces it
                                                // because 0.5 > 0.
                                                if (text2.equals("Person")) {
                                                    temp = "Person";
                                                } else if (max < confidence) {
                                                    temp = text2;
                                                    max = confidence;
                                                }
                                            }
                                            MainService.DrawTextOnBitmao(temp, finalBmp);
                                        }
                                    }
                                } catch (Exception ex) {
                                    service.AppendLogError(ex.toString());
                                }
                                // The decoded source is recycled once the rotated copy exists.
                                // finalBmp is what gets handed on.
                                if (!bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                                Handler handler = service.mSecondBackgroundHandler;
                                if (handler != null) {
                                    // Saving runs on the second background handler. When that
                                    // handler is null, finalBmp is never saved.
                                    handler.post(new MainService$17(service, finalBmp));
                                }
                            } else {
                                Bitmap bitmap = service.lastMLBitmap;
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                    // Recording starts whenever a target was found, including the focus-lock and
                    // throttled paths.
                    service.StartRecordingML();
                }
            } catch (Exception e) {
                service.AppendLogError(e.toString());
            }
        } catch (Exception e2) {
            // Logging the first failure failed too; try once more
            service.AppendLogError(e2.toString());
        } finally {
            service.mProcessing.set(false);
        }
    }
}
