/*
 * Runnable that cancels the captured ToastCompat. Any exception from cancel is logged under BccTAG
 * and swallowed, so it does not propagate to the thread running it.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import me.drakeet.support.toast.ToastCompat;

public final class CameraMainServiceFragment$29 implements Runnable {
    public final /* synthetic */ ToastCompat toastCompact;

    public CameraMainServiceFragment$29(ToastCompat toastCompat) {
        this.toastCompact = toastCompat;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.toastCompact.cancel();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }
}
