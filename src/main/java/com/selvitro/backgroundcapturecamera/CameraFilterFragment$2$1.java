package com.selvitro.backgroundcapturecamera;

import android.content.DialogInterface;
import android.widget.Toast;

public final class CameraFilterFragment$2$1 implements DialogInterface.OnClickListener {
    public final /* synthetic */ CameraFilterFragment$2 this$1;

    public CameraFilterFragment$2$1(CameraFilterFragment$2 cameraFilterFragment$2) {
        this.this$1 = cameraFilterFragment$2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Toast.makeText(this.this$1.this$0.mContext, "Extended canceled", 1).show();
    }
}
