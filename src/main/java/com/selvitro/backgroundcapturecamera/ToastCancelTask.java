/*
 * A Runnable that cancels its stored Toast when run. It is posted with a delay to end the toast
 * early, and failures are only logged.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.widget.Toast;

public class ToastCancelTask implements Runnable {
    final Toast toast;
    public ToastCancelTask(Toast aToast){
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
