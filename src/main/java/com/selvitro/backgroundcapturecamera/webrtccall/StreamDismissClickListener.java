/*
 * Closes the stream dialog through dismiss() without saving, so the switch states are not stored
 * and no cancel listener runs.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.view.View;

/** Dismisses the dialog when the button is clicked. */
public final class StreamDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public StreamDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
