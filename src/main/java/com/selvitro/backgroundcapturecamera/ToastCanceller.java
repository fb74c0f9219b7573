/*
 * Runnable that cancels the given Toast when run, posted with a delay to cut its display short.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;

public final class ToastCanceller implements Runnable {
    private final Toast toast;

    public ToastCanceller(Toast toast) {
        this.toast = toast;
    }

    @Override
    public final void run() {
        this.toast.cancel();
    }
}
