package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnSuccessListener;

public final class ModelDownloadedListener implements OnSuccessListener {
    public final MainService$16 f$0;

    public ModelDownloadedListener(MainService$16 listener) {
        this.f$0 = listener;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Boolean result = (Boolean) obj;
        this.f$0.getClass();
        boolean booleanValue = result;
        MainService mainService = this.f$0.this$0;
        mainService.tensorDownloaded = booleanValue;
        mainService.AppendLogError("loadTesnsor::tensor model loaded::3");
    }
}
