/*
 * A Runnable that cancels its stored ToastCompat when run. It is posted with a delay to end the
 * toast early, and any exception from cancel is only logged.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import me.drakeet.support.toast.ToastCompat;

public class ToastCompatCancelTask implements Runnable {
    final ToastCompat toast;
    public ToastCompatCancelTask(ToastCompat aToast){
        toast=aToast;
    }
    @Override
    public void run() {
        try {
            toast.cancel();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }
}
