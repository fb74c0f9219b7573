package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import com.google.android.gms.tasks.OnFailureListener;

import me.drakeet.support.toast.BadTokenListener;

/**
 * target must be a MainService for onFailure; onBadTokenCaught never uses it.
 */
public final class WearBigBitmapFailureListener implements BadTokenListener, OnFailureListener {
    public final Object target;

    public WearBigBitmapFailureListener(Object obj) {
        this.target = obj;
    }

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        MainService service = (MainService) this.target;
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        service.ClearIsLoadingBigBMP("requestTranscriptionBigBitmap::Failure");
    }
}
