package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.widget.Toast;

public final class CameraMainServiceFragment$30 implements Runnable {
    public final /* synthetic */ Toast val$toast;

    public CameraMainServiceFragment$30(Toast toast) {
        this.val$toast = toast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.val$toast.cancel();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }
}
