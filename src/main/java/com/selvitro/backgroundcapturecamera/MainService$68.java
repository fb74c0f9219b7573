package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

/**
 * Saves one frame of the face detection ($63) on the thread of the handler it is posted to.
 */
public final class MainService$68 implements Runnable {
    public final MainService mainService;
    public final Bitmap finalBmp;

    public MainService$68(MainService mainService, Bitmap bitmap) {
        this.mainService = mainService;
        this.finalBmp = bitmap;
    }

    @Override
    public void run() {
        this.mainService.SaveImageOpenCV(this.finalBmp);
    }
}
