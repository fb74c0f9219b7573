/*
 * Closes the motion dialog through dismiss() without saving, so no cancel listener runs; changes
 * to the phone and webcam switches are already stored by their checked listeners.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.view.View;

/** Dismisses the dialog when the button is clicked. */
public final class MotionDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public MotionDismissClickListener(Dialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
