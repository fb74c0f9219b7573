package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnFailureListener;

public final class WearSendFailureListener implements OnFailureListener {
    public final MainService service;

    public WearSendFailureListener(MainService mainService) {
        this.service = mainService;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        this.service.ClearIsLoadingWearOS();
    }
}
