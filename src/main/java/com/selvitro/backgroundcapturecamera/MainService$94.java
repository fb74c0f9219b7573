package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

/**
 * Saves one detected frame on the thread of the handler it is posted to.
 */
public final class MainService$94 implements Runnable {

    public final Bitmap bmp2;
    public final MainService mainService;

    public MainService$94(MainService service, Bitmap bitmap) {
        this.mainService = service;
        this.bmp2 = bitmap;
    }

    @Override
    public void run() {
        // Receives the copy taken at detection time, not the live bmpRearCache.
        this.mainService.SaveImageOpenCV(this.bmp2);
    }
}
