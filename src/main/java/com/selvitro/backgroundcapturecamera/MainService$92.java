package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Pose task failure handler.
 */
public final class MainService$92 implements OnFailureListener {
    public MainService$92(MainService service) {
        this.mainService = service;
    }

    public final MainService mainService;

    @Override
    public void onFailure(Exception e) {
        Log.e("BccTAG", "Task:Pose:addOnFailureListener");
        // Clearing mProcessing lets the next frame be submitted for detection.
        this.mainService.mProcessing.set(false);
    }
}
