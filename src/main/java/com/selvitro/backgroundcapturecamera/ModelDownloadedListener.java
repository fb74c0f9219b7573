package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnSuccessListener;

public final class ModelDownloadedListener implements OnSuccessListener {
    public final MainService$16 listener;

    public ModelDownloadedListener(MainService$16 listener) {
        this.listener = listener;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Boolean result = (Boolean) obj;
        this.listener.getClass();
        boolean booleanValue = result;
        MainService mainService = this.listener.mainService;
        mainService.tensorDownloaded = booleanValue;
        mainService.AppendLogError("loadTesnsor::tensor model loaded::3");
    }
}
