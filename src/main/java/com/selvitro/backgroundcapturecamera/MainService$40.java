package com.selvitro.backgroundcapturecamera;

import android.os.Build;
import android.widget.Toast;


import me.drakeet.support.toast.ToastCompat;

public final class MainService$40 implements Runnable {
    public final MainService mainService;
    public final String strFinal;

    public MainService$40(MainService mainService, String str) {
        this.mainService = mainService;
        this.strFinal = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Long-duration counterpart of the short toast. Unlike it, there is no catch here, so
        // exceptions propagate to the caller.
        int i = Build.VERSION.SDK_INT;
        if (i == Build.VERSION_CODES.N_MR1) {
            ToastCompat toast = ToastCompat.makeText(this.mainService.mContext, this.strFinal, Toast.LENGTH_LONG);
            toast.setBadTokenListener(new ToastBadTokenLogger(this.strFinal, 0));
            toast.show();
        } else {
            Toast.makeText(this.mainService.mContext, this.strFinal, Toast.LENGTH_LONG).show();
        }
    }
}
