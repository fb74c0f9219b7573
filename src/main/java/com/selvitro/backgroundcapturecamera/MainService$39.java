package com.selvitro.backgroundcapturecamera;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

public final class MainService$39 implements Runnable {
    public final MainService mainService;
    public final String strFinal;

    public MainService$39(MainService mainService, String str) {
        this.mainService = mainService;
        this.strFinal = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // ToastCompat, with a bad-token listener, is used only on API 25; every other level
            // uses the platform Toast.
            int i = Build.VERSION.SDK_INT;
            if (i == Build.VERSION_CODES.N_MR1) {
                ToastCompat toast = ToastCompat.makeText(this.mainService.mContext, this.strFinal, Toast.LENGTH_SHORT);
                toast.setBadTokenListener(new ToastBadTokenLogger(this.strFinal, 0));
                toast.show();
            } else {
                Toast.makeText(this.mainService.mContext, this.strFinal, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }
}
