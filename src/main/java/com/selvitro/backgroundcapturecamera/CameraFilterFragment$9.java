package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;

public final class CameraFilterFragment$9 implements Runnable {
    public final /* synthetic */ Toast val$toast;

    public CameraFilterFragment$9(Toast toast) {
        this.val$toast = toast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.val$toast.cancel();
    }
}
