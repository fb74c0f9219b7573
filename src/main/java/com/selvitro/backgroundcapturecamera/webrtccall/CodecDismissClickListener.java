/*
 * Closes the codec dialog without saving; dismiss() skips any cancel listener, unlike the cancel()
 * that CodecSaveClickListener calls after saving.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.app.Dialog;
import android.view.View;

/** Dismisses the dialog when the button is clicked. */
public final class CodecDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CodecDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
