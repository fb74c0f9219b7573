package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

public final class MainService$17 implements Runnable {
    public final MainService this$0;
    public final Bitmap val$finalBmp;

    public MainService$17(MainService mainService, Bitmap bitmap) {
        this.this$0 = mainService;
        this.val$finalBmp = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        this.this$0.SaveImageOpenCV(this.val$finalBmp);
    }
}
