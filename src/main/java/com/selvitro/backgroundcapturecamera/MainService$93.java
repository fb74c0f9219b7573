package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.ML.Seg2Graphic;
import com.selvitro.backgroundcapturecamera.webrtccall.YUVConvertUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.segmentation.SegmentationMask;

import java.nio.ByteBuffer;

/**
 * Turns a segmentation mask into an overlay and treats enough foreground pixels as a detection.
 * That detection triggers saving and recording.
 */
public final class MainService$93 implements OnSuccessListener<SegmentationMask> {
    public MainService$93(MainService service) {
        this.mainService = service;
    }

    public final MainService mainService;

    @Override
    public void onSuccess(SegmentationMask mask) {
        int detectOpenCV = 0;
        this.mainService.maskWidth = mask.getWidth();
        this.mainService.maskHeight = mask.getHeight();
        SystemClock.elapsedRealtime();
        ByteBuffer bitmapBuffer = mask.getBuffer();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        // The mask holds one float per pixel, read in order. getFloat advances the buffer, so it
        // can be read only once.
        int[] colors = new int[(maskWidth * maskHeight)];
        try {
            for (int i = 0; i < colors.length; i++) {
                float backgroundConfidence = 1.0f - bitmapBuffer.getFloat();
                // Background above 0.9 is fully transparent.
                if (((double) backgroundConfidence) > 0.9d) {
                    colors[i] = Color.argb(0, 255, 255, 255);
                } else if (((double) backgroundConfidence) > 0.2d) {
                    // Alpha rises linearly: 0.2 gives 0, 0.5 gives 55 and 0.9 gives 128.
                    colors[i] = Color.argb((int) ((((double) backgroundConfidence) * 182.9d) - 36.6d + 0.5d), 255, 255, 0);
                } else {
                    // Background at or below 0.2, meaning foreground of at least 0.8, is drawn red
                    // and counted as detected.
                    colors[i] = Color.argb(50, 255, 0, 0);
                    detectOpenCV++;
                }
            }
            // The field is replaced only if the whole mask was read. If a read throws, the
            // previous colors stay.
            this.mainService.colors = (int[]) colors.clone();
        } catch (Exception e) {
            Log.e("BccTAG", "maskColorsFromByteBuffer:3:" + e);
        }
        this.mainService.AppendLogDebug("motionSensetivityOpenCV : " + (this.mainService.motionSensetivityOpenCV * 5) + " detected " + detectOpenCV);

        // This is a strict comparison against five times the sensitivity. For example, a
        // sensitivity of 20 needs more than 100 detected pixels.
        boolean detectAlready = detectOpenCV > this.mainService.motionSensetivityOpenCV * 5;
        // Leaving this block early skips releasing blockRearCache
        processMask:
        {
            try {
                if (detectAlready) {
                    if (this.mainService.colors != null) {
                        try {
                            if (this.mainService.yuvConvertUtil == null) {
                                this.mainService.yuvConvertUtil = new YUVConvertUtil(BVRApplication.context);
                            }
                            if (detectAlready) {
                                // The camera frame is rebuilt from the latest NV21 bytes at the
                                // detection size, rotated by Rotate.
                                this.mainService.bmpRearCache = this.mainService.yuvConvertUtil.yuv_nv21_2_Bitmap(this.mainService.bytesYUV420, this.mainService.mImageMotionDetectionSize.getWidth(),
                                        this.mainService.mImageMotionDetectionSize.getHeight(),
                                        this.mainService.Rotate);
                            }
                            if (this.mainService.bmpRearCache != null) {
                                Bitmap outputBitmap = Bitmap.createBitmap(this.mainService.bmpRearCache.getWidth(),
                                        this.mainService.bmpRearCache.getHeight(), this.mainService.bmpRearCache.getConfig());
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                Canvas canvas = new Canvas(outputBitmap);
                                canvas.drawBitmap(this.mainService.bmpRearCache, 0.0f, 0.0f, paint);
                                // With DST_OUT, drawing the mask removes pixels of outputBitmap
                                // wherever the mask is opaque.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                                Bitmap maskBitmap = Bitmap.createBitmap(this.mainService.colors, this.mainService.maskWidth, this.mainService.maskHeight, this.mainService.bmpRearCache.getConfig());
                                Bitmap bitmapOut = null;
                                this.mainService.InitOnce();
                                // At 90 or 270 degrees, width and height are swapped. The rear
                                // camera also gets a 180 degree turn, while the selfie camera gets
                                // none.
                                if (this.mainService.Rotate == 90 || this.mainService.Rotate == 270) {
                                    if (this.mainService.IsSelfieCamera) {
                                        bitmapOut = MainService.getResizedRotateBitmapML(maskBitmap, this.mainService.mPreviewSize.getHeight(), this.mainService.mPreviewSize.getWidth(), 0, this.mainService.IsSelfieCamera);
                                        this.mainService.AppendLogDebug("1:");
                                    } else {
                                        bitmapOut = MainService.getResizedRotateBitmapML(maskBitmap, this.mainService.mPreviewSize.getHeight(), this.mainService.mPreviewSize.getWidth(), 180, this.mainService.IsSelfieCamera);
                                        this.mainService.AppendLogDebug("2:");
                                    }
                                } else if (this.mainService.IsSelfieCamera) {
                                    bitmapOut = MainService.getResizedRotateBitmapML(maskBitmap, this.mainService.mPreviewSize.getWidth(), this.mainService.mPreviewSize.getHeight(), 0, this.mainService.IsSelfieCamera);
                                } else {
                                    bitmapOut = MainService.getResizedRotateBitmapML(maskBitmap, this.mainService.mPreviewSize.getWidth(), this.mainService.mPreviewSize.getHeight(), 180, this.mainService.IsSelfieCamera);
                                }
                                canvas.drawBitmap(bitmapOut, 0.0f, 0.0f, paint);
                                if (outputBitmap != null) {
                                    this.mainService.mGraphicOverlay.clear();
                                    Seg2Graphic segmentationGraphic = new Seg2Graphic(this.mainService.mGraphicOverlay);
                                    segmentationGraphic.bitmap = bitmapOut;
                                    this.mainService.mGraphicOverlay.add(segmentationGraphic);
                                }
                                if (detectAlready) {
                                    if (this.mainService.IsPreferYUV && this.mainService.IsMotionSaveMaxResImages) {
                                        this.mainService.lockFocusNew();
                                    }
                                    // At most one save per 1000 ms. The compareAndSet also stops a
                                    // save from starting while another is in progress.
                                    if (SystemClock.elapsedRealtime() - this.mainService.mLastImageSaveTime > 1000) {
                                        if (this.mainService.IsStillSaving.compareAndSet(false, true)) {
                                            this.mainService.mLastImageSaveTime = SystemClock.elapsedRealtime();
                                            // A copy is handed to the save thread, so bmpRearCache
                                            // can be replaced or recycled meanwhile.
                                            Bitmap bmp2 = this.mainService.bmpRearCache.copy(this.mainService.bmpRearCache.getConfig(), this.mainService.bmpRearCache.isMutable());
                                            if (bmp2 == null) {
                                                break processMask;
                                            }
                                            if (this.mainService.mSecondBackgroundHandler != null) {
                                                this.mainService.mSecondBackgroundHandler.post(new MainService$94(this.mainService, bmp2));
                                            }
                                        } else if (this.mainService.bmpRearCache != null && !this.mainService.bmpRearCache.isRecycled()) {
                                            this.mainService.bmpRearCache.recycle();
                                        }
                                    }
                                    this.mainService.StartRecordingML();
                                }
                            }
                        } catch (Exception e2) {
                            Log.e("BccTAG", "maskColorsFromByteBuffer:2:" + e2.toString());
                        }
                    }
                } else {
                    // When nothing is detected, the overlay is cleared.
                    this.mainService.mGraphicOverlay.clear();
                    break processMask;
                }
            } catch (Exception e3) {
                Log.e("BccTAG", e3.toString());
            }
            this.mainService.blockRearCache.set(false);
        }
        SystemClock.elapsedRealtime();
        // Always cleared, so the next frame can be submitted for segmentation.
        this.mainService.mProcessing.set(false);
    }
}
