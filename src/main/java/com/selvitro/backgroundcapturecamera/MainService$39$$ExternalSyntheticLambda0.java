package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;


import me.drakeet.support.toast.BadTokenListener;

public final class MainService$39$$ExternalSyntheticLambda0 implements BadTokenListener {
    public final int role;
    public final String message;

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
        // Both branches log the same message.
        switch (this.role) {
            case 0:
                Log.e("failed toast", this.message);
                return;
            default:
                Log.e("failed toast", this.message);
                return;
        }
    }

    /**
     * The arguments are (text, id), the reverse of the field order.
     */
    public MainService$39$$ExternalSyntheticLambda0(String str, int i) {
        this.role = i;
        this.message = str;
    }
}
