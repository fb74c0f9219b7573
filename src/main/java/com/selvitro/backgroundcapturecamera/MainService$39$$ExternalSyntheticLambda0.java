package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;


import me.drakeet.support.toast.BadTokenListener;

public final class MainService$39$$ExternalSyntheticLambda0 implements BadTokenListener {
    public final int $r8$classId;
    public final String f$0;

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
        // Both branches log the same message.
        switch (this.$r8$classId) {
            case 0:
                Log.e("failed toast", this.f$0);
                return;
            default:
                Log.e("failed toast", this.f$0);
                return;
        }
    }

    /**
     * The arguments are (text, id), the reverse of the field order.
     */
    public MainService$39$$ExternalSyntheticLambda0(String str, int i) {
        this.$r8$classId = i;
        this.f$0 = str;
    }
}
