/*
 * Runnable that cancels the captured ToastCompat when run, so posting it with a delay cuts the
 * toast's display short.
 */
package com.selvitro.backgroundcapturecamera;

import me.drakeet.support.toast.ToastCompat;

public final class CameraFilterFragment$8 implements Runnable {
    public final /* synthetic */ ToastCompat toastCompact;

    public CameraFilterFragment$8(ToastCompat toastCompat) {
        this.toastCompact = toastCompat;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.toastCompact.cancel();
    }
}
