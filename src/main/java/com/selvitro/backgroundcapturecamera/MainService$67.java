package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.pose.Pose;

/**
 * Pose detection result (ML People): a pose with landmarks starts a recording and saves the detected frame at most
 * once a second through the runnable $67$1; mProcessing is freed for the next frame.
 */
public final class MainService$67 implements OnSuccessListener<Pose> {
    public final MainService mainService;

    public MainService$67(MainService mainService) {
        this.mainService = mainService;
    }

    @Override
    public void onSuccess(Pose pose) {
        MainService m = mainService;
        try {
            if (pose.getAllPoseLandmarks().isEmpty()) {
                return;
            }
            m.AppendLogDebug("Pose::landmarks::" + pose.getAllPoseLandmarks().size());
            m.StartRecordingML();
            if (SystemClock.elapsedRealtime() - m.mLastImageSaveTime > 1000 && m.IsStillSaving.compareAndSet(false, true)) {
                m.mLastImageSaveTime = SystemClock.elapsedRealtime();
                Bitmap finalBmp = m.RotateBitmapAndFlip(m.lastMLBitmap, m.Rotate);
                if (m.mSecondBackgroundHandler != null) {
                    m.mSecondBackgroundHandler.post(new MainService$67$1(this, finalBmp));
                } else {
                    m.IsStillSaving.set(false);
                }
            }
        } catch (Exception ex) {
            m.AppendLogError("Pose::" + ex);
        } finally {
            m.mProcessing.set(false);
        }
    }
}
