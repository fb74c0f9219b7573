package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;

public final class MainService$42 implements Runnable {
    public final MainService mainService;
    public final Bitmap finalBmp;
    public final String TextToDisplay;

    public MainService$42(MainService mainService, Bitmap bitmap, String str) {
        this.mainService = mainService;
        this.finalBmp = bitmap;
        this.TextToDisplay = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Each view is optional; a null view is skipped, and any other failure is logged.
            if (this.mainService.imgprocessed != null) {
                this.mainService.imgprocessed.setImageBitmap(this.finalBmp);
            }
            if (this.mainService.txtoverlay != null) {
                this.mainService.txtoverlay.setText(this.TextToDisplay);
            }
        } catch (Exception ex) {
            boolean z = MainService.IS_ACTIVITY_RUNNING;
            this.mainService.AppendLogError(ex.toString());
        }
    }
}
