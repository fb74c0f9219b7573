package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.model.RemoteModelManager;

/**
 * Custom-model download done (ML birds and plants): asks whether the model is downloaded; its success listener
 * (ModelDownloadedListener) stores the answer in tensorDownloaded.
 */
public final class MainService$16 implements OnSuccessListener<Void> {
    public final MainService mainService;

    public MainService$16(MainService mainService) {
        this.mainService = mainService;
    }

    @Override
    public void onSuccess(Void unused) {
        RemoteModelManager.getInstance().isModelDownloaded((RemoteModel) mainService.remoteModel)
                .addOnSuccessListener(new ModelDownloadedListener(this));
    }
}
