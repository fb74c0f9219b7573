package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import com.google.android.gms.tasks.OnFailureListener;

import me.drakeet.support.toast.BadTokenListener;

/**
 * f$0 must be a MainService for onFailure; onBadTokenCaught never uses it.
 */
public final class WearBigBitmapFailureListener implements BadTokenListener, OnFailureListener {
    public final Object f$0;

    public WearBigBitmapFailureListener(Object obj) {
        this.f$0 = obj;
    }

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        MainService service = (MainService) this.f$0;
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        service.ClearIsLoadingBigBMP("requestTranscriptionBigBitmap::Failure");
    }
}
