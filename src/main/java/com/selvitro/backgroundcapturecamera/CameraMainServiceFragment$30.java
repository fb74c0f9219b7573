/*
 * Runnable that cancels the captured Toast. Any exception is logged under BccTAG and swallowed, so
 * a late cancel cannot crash the thread it runs on.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.widget.Toast;

public final class CameraMainServiceFragment$30 implements Runnable {
    public final /* synthetic */ Toast toast;

    public CameraMainServiceFragment$30(Toast toast) {
        this.toast = toast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.toast.cancel();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }
}
