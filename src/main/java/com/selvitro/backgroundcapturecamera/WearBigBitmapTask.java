package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class WearBigBitmapTask implements Runnable {
    public final MainService mainService;
    public final String path;

    public WearBigBitmapTask(MainService mainService, String str) {
        this.mainService = mainService;
        this.path = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        MainService service = this.mainService;
        service.getClass();
        String ImageRecognitionWearOSBigBMP = this.path;
        // A null path is the only case reported as a missing file. A path that cannot be decoded
        // ends at the "mImage is null" branch.
        try {
            File mImage = ImageRecognitionWearOSBigBMP != null ? new File(ImageRecognitionWearOSBigBMP) : null;
            if (mImage == null) {
                service.AppendLogError("MainService::file do not exists");
                service.ClearIsLoadingBigBMP("File do not exists");
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(mImage.getAbsolutePath());
            if (bitmap != null) {
                // The preview is resized to 200x200 when the large Wear OS preview is on, and to
                // 120x120 otherwise.
                Bitmap prev = service.IsWearOSPreviewLarge ? service.getResizedBitmapMLWithFlip(bitmap, 200, 200) : service.getResizedBitmapMLWithFlip(bitmap, 120, 120);
                service.AppendLogDebug("MainService::FinishResize");
                service.beginSendBigBitmapMessageToWear(prev);
                // The full-size decode is recycled after the resized preview has been handed off.
                bitmap.recycle();
                return;
            }
            service.ClearIsLoadingBigBMP("mImage is null");
        } catch (Exception ex) {
            service.AppendLogError(ex.toString());
            service.ClearIsLoadingBigBMP(ex.toString());
        }
    }
}
