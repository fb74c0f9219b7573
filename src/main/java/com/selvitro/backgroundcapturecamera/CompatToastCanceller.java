/*
 * Runnable that cancels the given ToastCompat when run, posted with a delay to end a toast early.
 */
package com.selvitro.backgroundcapturecamera;

import me.drakeet.support.toast.ToastCompat;

public final class CompatToastCanceller implements Runnable {
    private final ToastCompat compat;

    public CompatToastCanceller(ToastCompat compat) {
        this.compat = compat;
    }

    @Override
    public final void run() {
        this.compat.cancel();
    }
}
