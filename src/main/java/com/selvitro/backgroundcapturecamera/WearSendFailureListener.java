package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnFailureListener;

public final class WearSendFailureListener implements OnFailureListener {
    public final MainService f$0;

    public WearSendFailureListener(MainService mainService) {
        this.f$0 = mainService;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        this.f$0.ClearIsLoadingWearOS();
    }
}
