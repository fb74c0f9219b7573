/*
 * Dialog click listener with an empty body, so a click on its button runs no app code of its own.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.DialogInterface;

public final class CameraFilterFragment$7 implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
