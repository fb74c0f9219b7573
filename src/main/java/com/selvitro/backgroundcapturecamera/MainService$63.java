/*
 * Handles a successful face contour detection result. With no faces it recycles the last ML
 * bitmap. Otherwise it draws a contour graphic for each face on the overlay, starts ML-triggered
 * recording, and at most once a second turns the current frame into a rotated bitmap and posts it
 * to the second background handler for saving. The finally block clears mProcessing on every path
 * inside the try, including exceptions.
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.selvitro.backgroundcapturecamera.ML.FaceContourGraphic;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;

import java.util.List;

public final class MainService$63 implements OnSuccessListener{
        public final MainService mainService;

        public MainService$63(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void onSuccess(Object o) {
            List<Face> faces = (List<Face>) o;
            MainService m = mainService;
            try {
                if (faces.size() == 0) {
                    //NO FACE
                    m.AppendLogDebug("processFaceContourDetectionResult::No faces");

                    if (m.lastMLBitmap != null && !m.lastMLBitmap.isRecycled()) {
                        m.lastMLBitmap.recycle();
                    }
                    m.mProcessing.set(false);
                } else {
                    if (m.mGraphicOverlay != null) {
                        m.mGraphicOverlay.clear();
                        m.InitOnce();
                        for (int j = 0; j < faces.size(); ++j) {
                            Face face = faces.get(j);
                            float left = face.getBoundingBox().centerX();
                            float top = face.getBoundingBox().centerY();
                            // One graphic per face; setting its face and invalidating makes the
                            // overlay redraw with the new contours.
                            FaceContourGraphic faceGraphic = new FaceContourGraphic(m.mGraphicOverlay);
                            m.mGraphicOverlay.add(faceGraphic);
                            faceGraphic.face = face;
                            faceGraphic.overlay.postInvalidate();
                        }
                    }

                    m.StartRecordingML();
                    //write bitmap at most once a second
                    if ((SystemClock.elapsedRealtime() - m.mLastImageSaveTime) > 1000) {
                        // compareAndSet lets only one save claim the flag: if IsStillSaving is
                        // already true, this frame is not saved.
                        if (m.IsStillSaving.compareAndSet(false, true)) {
                            // The timestamp moves only when a save is claimed, so with a frame
                            // every 300 ms the saves fall at 0 ms, then 1200 ms, and so on.
                            m.mLastImageSaveTime = SystemClock.elapsedRealtime();
                            // The frame in bytesYUV420 is read with mImageMotionDetectionSize's
                            // width and height and encoded at JPEG quality 95.
                            byte[] imageSource = m.bytesYUV420;
                            //convert to jpg
                            byte[] jpgret = MainService.NV21toJPEG(m.mImageMotionDetectionSize.getWidth(), m.mImageMotionDetectionSize.getHeight(), 95, imageSource);
                            //convert to bitmap
                            Bitmap bitmapRet = BitmapFactory.decodeByteArray(jpgret, 0, jpgret.length);
                            // decodeByteArray returns null for data it cannot decode, and then
                            // nothing is saved.
                            if (bitmapRet != null) {
                                //rotate
                                Bitmap finalBmp = m.RotateBitmapAndFlip(bitmapRet, m.Rotate);
                                // The source bitmap is recycled after rotation, so
                                // RotateBitmapAndFlip has to return a different bitmap for
                                // finalBmp to stay usable.
                                if (!bitmapRet.isRecycled()) {
                                    bitmapRet.recycle();
                                }
                                //save
                                if (m.mSecondBackgroundHandler != null) {
                                    // Saving runs through MainService$68 on the second background
                                    // handler, away from this callback's thread.
                                    m.mSecondBackgroundHandler.post(new MainService$68(m, finalBmp));
                                }
                            }
                        } else {
                            //recycle bitmap creation
                            if (m.lastMLBitmap != null) m.lastMLBitmap.recycle();
                        }
                    }
                }

            } catch (Exception ex) {
                m.AppendLogError("processFaceContourDetectionResult::" + ex.toString());
            } finally {
                //switch back to false
                m.mProcessing.set(false);
            }
        }
    }
