package com.selvitro.backgroundcapturecamera;

import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

public final class TvWebRTCFragment$16 implements Runnable {
    public final TvWebRTCFragment fragment;
    public final String finalStr;

    public TvWebRTCFragment$16(TvWebRTCFragment fragment, String finalStr) {
        this.fragment = fragment;
        this.finalStr = finalStr;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread.
     */
    @Override
    public final void run() {
        // Android 7.1 needs ToastCompat to survive bad window tokens
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // Both branches cancel after 1000 ms, so every message shows for at most one second.
            ToastCompat toastCompat = ToastCompat.makeText(this.fragment.mContext, this.finalStr, Toast.LENGTH_SHORT);
            toastCompat.setBadTokenListener(new TvWebRTCFragment$16$BadTokenHandler(this, this.finalStr));
            toastCompat.show();
            (new Handler()).postDelayed(new TvWebRTCFragment$16$CancelCompatRunnable(toastCompat), 1000L);
        } else {
            Toast toast = Toast.makeText(this.fragment.mContext, this.finalStr, Toast.LENGTH_SHORT);
            toast.show();
            (new Handler()).postDelayed(new TvWebRTCFragment$16$CancelToastRunnable(toast), 1000L);
        }

    }
}
