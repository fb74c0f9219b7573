package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

public final class MainService$42 implements Runnable {
    public final MainService service;
    public final Bitmap finalBmp;
    public final String TextToDisplay;

    public MainService$42(MainService mainService, Bitmap bitmap, String str) {
        this.service = mainService;
        this.finalBmp = bitmap;
        this.TextToDisplay = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Each view is optional; a null view is skipped, and any other failure is logged.
            if (this.service.imgprocessed != null) {
                this.service.imgprocessed.setImageBitmap(this.finalBmp);
            }
            if (this.service.txtoverlay != null) {
                this.service.txtoverlay.setText(this.TextToDisplay);
            }
        } catch (Exception ex) {
            boolean z = MainService.IS_ACTIVITY_RUNNING;
            this.service.AppendLogError(ex.toString());
        }
    }
}
