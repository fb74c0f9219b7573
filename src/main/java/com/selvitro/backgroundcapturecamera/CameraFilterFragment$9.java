/*
 * Runnable that cancels the captured Toast when run, hiding it even if its normal display time has
 * not ended.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;

public final class CameraFilterFragment$9 implements Runnable {
    public final /* synthetic */ Toast toast;

    public CameraFilterFragment$9(Toast toast) {
        this.toast = toast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.toast.cancel();
    }
}
