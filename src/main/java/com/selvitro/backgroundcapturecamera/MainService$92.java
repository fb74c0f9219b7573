package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Pose task failure handler.
 */
public final class MainService$92 implements OnFailureListener {
    public MainService$92(MainService this$0) {
        this.this$0 = this$0;
    }

    public final MainService this$0;

    @Override
    public void onFailure(Exception e) {
        Log.e("BccTAG", "Task:Pose:addOnFailureListener");
        // Clearing mProcessing lets the next frame be submitted for detection.
        this.this$0.mProcessing.set(false);
    }
}
