package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

public final class MainService$17 implements Runnable {
    public final MainService mainService;
    public final Bitmap finalBmp;

    public MainService$17(MainService mainService, Bitmap bitmap) {
        this.mainService = mainService;
        this.finalBmp = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        this.mainService.SaveImageOpenCV(this.finalBmp);
    }
}
