package com.selvitro.backgroundcapturecamera;

import android.os.Build;
import android.widget.Toast;


import me.drakeet.support.toast.ToastCompat;

public final class MainService$40 implements Runnable {
    public final MainService this$0;
    public final String val$strFinal;

    public MainService$40(MainService mainService, String str) {
        this.this$0 = mainService;
        this.val$strFinal = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Long-duration counterpart of the short toast. Unlike it, there is no catch here, so
        // exceptions propagate to the caller.
        int i = Build.VERSION.SDK_INT;
        if (i == 25) {
            ToastCompat toast = ToastCompat.makeText(this.this$0.mContext, this.val$strFinal, 1);
            toast.setBadTokenListener(new ToastBadTokenLogger(this.val$strFinal, 0));
            toast.show();
        } else {
            Toast.makeText(this.this$0.mContext, this.val$strFinal, 1).show();
        }
    }
}
