package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;

/**
 * Shows a short toast on the activity. Toast needs a Looper thread, so post it to the main thread.
 */
public final class ToastRunnable implements Runnable {

    public ToastRunnable(TrimmerActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public final TrimmerActivity activity;
    public final String message;

    @Override
    public final void run() {
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    }
}
