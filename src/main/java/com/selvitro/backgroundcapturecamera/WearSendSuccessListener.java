package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnSuccessListener;

public final class WearSendSuccessListener implements OnSuccessListener {
    public final MainService service;

    public WearSendSuccessListener(MainService mainService) {
        this.service = mainService;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Integer bitmapHash = (Integer) obj;
        boolean z = MainService.IS_ACTIVITY_RUNNING;
        this.service.ClearIsLoadingWearOS();
    }
}
