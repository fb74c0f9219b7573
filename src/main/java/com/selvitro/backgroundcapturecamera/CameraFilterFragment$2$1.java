/*
 * Handles a dialog button by showing a long "Extended canceled" toast in the fragment's context;
 * no setting or list is changed.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.DialogInterface;
import android.widget.Toast;

public final class CameraFilterFragment$2$1 implements DialogInterface.OnClickListener {
    /**
     * Outer listener, used only to reach its fragment's context.
     */
    public final /* synthetic */ CameraFilterFragment$2 owner;

    public CameraFilterFragment$2$1(CameraFilterFragment$2 cameraFilterFragment$2) {
        this.owner = cameraFilterFragment$2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Toast.makeText(this.owner.fragment.mContext, "Extended canceled", Toast.LENGTH_LONG).show();
    }
}
