/*
 * Runnable that branches on an integer kind fixed at construction. Kind 0 treats the receiver as
 * the service and the argument as encoded image bytes. It decodes them, scales the result to a
 * square picked by the service's babyPreviewSize, and shows it locally unless the service is a
 * viewer. It sends the picture to the baby viewer only when it can claim the IsLoadingBaby flag.
 * Any other kind hands the receiver and argument to the remote-config update callback.
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt$configUpdates$1$registration$1;

import kotlinx.coroutines.channels.ProducerScope;

public final class BabyPreviewRunnable implements Runnable {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public BabyPreviewRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.argument;
        Object obj2 = this.receiver;
        switch (i) {
            case 0:
                MainService s = (MainService) obj2;
                byte[] yuvBytes = (byte[]) obj;

                try {
                    Bitmap unrotated = BitmapFactory.decodeByteArray(yuvBytes, 0, yuvBytes.length);

                    Bitmap outbmp;
                    // Square targets: 0 gives 200x200, 1 gives 120x120, 2 gives 300x300, and any
                    // other value 500x500.
                    switch (s.babyPreviewSize) {
                        case 0:
                            outbmp = s.getResizedBitmap(unrotated, 200, 200, true, false);
                            break;
                        case 1:
                            outbmp = s.getResizedBitmap(unrotated, 120, 120, true, false);
                            break;
                        case 2:
                            outbmp = s.getResizedBitmap(unrotated, 300, 300, true, false);
                            break;
                        default:
                            outbmp = s.getResizedBitmap(unrotated, 500, 500, true, false);
                            break;
                    }

                    if (!s.IsViewer) {
                        s.LoadBitmapToGlide(outbmp);
                    }

                    // Only send the picture if not already loading
                    if (s.IsLoadingBaby.compareAndSet(false, true)) {
                        // compareAndSet lets only a caller that finds the flag false send; when
                        // the flag is already true the frame is still previewed locally but not
                        // sent.
                        s.requestTranscriptionBitmapBabyViewer(s.bytesFromBitmap(outbmp), false);
                    }

                    // Only the decoded source bitmap is recycled here, not the resized one.
                    unrotated.recycle();
                } catch (Exception e) {
                    s.AppendLogError(e.toString());
                    e.printStackTrace();
                    e.toString();
                    // Clearing the flag on failure lets a later frame claim it again through the
                    // compareAndSet above.
                    s.ClearIsLoadingBaby();
                }

                break;
            default:
                // The receiver is cast to ProducerScope and the argument to ConfigUpdate before
                // delegating.
                RemoteConfigKt$configUpdates$1$registration$1.$r8$lambda$g6SCZS_w6nAwq4BQeGE1ooMx8VE(
                        (ProducerScope) obj2, (ConfigUpdate) obj);
                break;
        }
    }
}
