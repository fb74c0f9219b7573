/*
 * Implements the toast library's bad-token callback by logging the stored message under the tag
 * failed toast. The constructor keeps the message and an integer selector, which picks the branch
 * when the callback runs.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import me.drakeet.support.toast.BadTokenListener;

public final class ToastBadTokenLogger implements BadTokenListener {
    public final int classId;
    public final String message;

    public ToastBadTokenLogger(String str, int i) {
        this.classId = i;
        this.message = str;
    }

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
        // Every value of classId, 0 or any other, leads to the same log call.
        switch (this.classId) {
            case 0:
                Log.e("failed toast", this.message);
                return;
            default:
                Log.e("failed toast", this.message);
                return;
        }
    }
}
