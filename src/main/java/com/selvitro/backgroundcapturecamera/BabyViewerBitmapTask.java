/*
 * Runnable that processes one camera frame for the baby video stream. It returns early, clearing
 * the baby loading flag, when the service is a viewer or baby streaming is off. A baby-stream
 * frame is saved as a rotated copy, and its unresized bytes are sent when a WebRTC client exists
 * and the signalling channel is ready. The flag is then cleared and the frame recycled. Any other
 * frame is resized by babyPreviewSize, previewed locally and sent with the isFirstTime value.
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient;

public final class BabyViewerBitmapTask implements Runnable {
    public final MainService service;
    /**
     * Selects the publisher path, which saves and sends the full frame without resizing it.
     */
    public final boolean isBabyVideoStream;
    public final Bitmap bitmap;
    /**
     * Passed to getResizedBitmap only on the resize path.
     */
    public final boolean isBackCamera;
    /**
     * Forwarded as the second send argument on the resize path; the publisher path passes true
     * instead.
     */
    public final boolean isFirstTime;

    public BabyViewerBitmapTask(MainService service, boolean isBabyVideoStream, Bitmap bitmap, boolean isBackCamera, boolean isFirstTime) {
        this.service = service;
        this.isBabyVideoStream = isBabyVideoStream;
        this.bitmap = bitmap;
        this.isBackCamera = isBackCamera;
        this.isFirstTime = isFirstTime;
    }

    @Override
    public final void run() {
        Bitmap readyBitmap;
        boolean isBabyStream = this.isBabyVideoStream;
        Bitmap bmp = this.bitmap;
        boolean isFirst = this.isFirstTime;
        boolean isBack = this.isBackCamera;

        MainService s = service;

        try {
            // Checked before any work, so this task never saves, previews or sends for a viewer.
            if (s.IsViewer || !s.IsBabyVideoStream) {
                s.ClearIsLoadingBaby();
                return;
            }

            if (isBabyStream) {
                // Baby publisher path
                s.SaveImageOpenCV(s.RotateBitmap(bmp, s.Rotate));

                // Sending needs both a WebRTC client and a ready signalling channel; otherwise the
                // loading flag is cleared without sending.
                if (s.webRTCClient != null && SignallingClient.getInstance().isChannelReady) {

                    if (SignallingClient.getInstance().isChannelReady) {

                        byte[] imageBytes = s.bytesFromBitmap(bmp);

                        s.requestTranscriptionBitmapBabyViewer(imageBytes, true);

                    } else {
                        s.ClearIsLoadingBaby();
                    }
                } else {
                    s.ClearIsLoadingBaby();
                }


                // Cleared after the send attempt whichever branch above ran.
                s.ClearIsLoadingBaby();

                // The caller's bitmap is recycled here, so it must not be used after this task has
                // run.
                bmp.recycle();
                return;
            }

            // Same square targets as the size setting elsewhere: 0 is 200, 1 is 120, 2 is 300, any
            // other value 500; isBack is passed through to the resize.
            switch (s.babyPreviewSize) {
                case 0: readyBitmap = s.getResizedBitmap(bmp, 200, 200, true, isBack); break;
                case 1: readyBitmap = s.getResizedBitmap(bmp, 120, 120, true, isBack); break;
                case 2: readyBitmap = s.getResizedBitmap(bmp, 300, 300, true, isBack); break;
                default: readyBitmap = s.getResizedBitmap(bmp, 500, 500, true, isBack); break;
            }

            if (!s.IsViewer) {
                s.LoadBitmapToGlide(readyBitmap);
            }

            if (s.webRTCClient != null && SignallingClient.getInstance().isChannelReady) {

                if (SignallingClient.getInstance().isChannelReady) {

                    byte[] imageBytes = s.bytesFromBitmap(readyBitmap);

                    s.requestTranscriptionBitmapBabyViewer(imageBytes, isFirst);

                } else {
                    s.ClearIsLoadingBaby();
                }
            } else {
                s.ClearIsLoadingBaby();
            }

            // Only the resized bitmap is recycled on this path; the original frame is left alone.
            readyBitmap.recycle();

        } catch (Exception e) {
            Throwable t = e;
            // The message is prefixed with the operation name, and the flag is cleared so a failed
            // frame does not leave it set.
            s.AppendLogError("beginSendBitmapMessageToBabyViewer::" + t.toString());
            t.printStackTrace();
            t.toString();
            s.ClearIsLoadingBaby();
        }
    }
}
