package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

public final class MainService$42 implements Runnable {
    public final MainService service;
    public final Bitmap val$finalBmp;
    public final String val$TextToDisplay;

    public MainService$42(MainService mainService, Bitmap bitmap, String str) {
        this.service = mainService;
        this.val$finalBmp = bitmap;
        this.val$TextToDisplay = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Each view is optional; a null view is skipped, and any other failure is logged.
            if (this.service.imgprocessed != null) {
                this.service.imgprocessed.setImageBitmap(this.val$finalBmp);
            }
            if (this.service.txtoverlay != null) {
                this.service.txtoverlay.setText(this.val$TextToDisplay);
            }
        } catch (Exception ex) {
            boolean z = MainService.IS_ACTIVITY_RUNNING;
            this.service.AppendLogError(ex.toString());
        }
    }
}
