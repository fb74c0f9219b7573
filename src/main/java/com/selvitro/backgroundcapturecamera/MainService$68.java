package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

/**
 * Saves one frame of the face detection ($63) on the thread of the handler it is posted to.
 */
public final class MainService$68 implements Runnable {
    public final MainService this$0;
    public final Bitmap val$finalBmp;

    public MainService$68(MainService mainService, Bitmap bitmap) {
        this.this$0 = mainService;
        this.val$finalBmp = bitmap;
    }

    @Override
    public void run() {
        this.this$0.SaveImageOpenCV(this.val$finalBmp);
    }
}
