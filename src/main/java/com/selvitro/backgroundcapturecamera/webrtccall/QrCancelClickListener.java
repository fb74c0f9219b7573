/*
 * Closes the QR dialog with cancel(), which runs any cancel listener set on it before dismissing,
 * unlike the plain dismiss() listeners.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.view.View;

public final class QrCancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public QrCancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
