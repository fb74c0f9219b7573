/*
 * Handles a dialog button by opening the system screen for this app's overlay permission and then
 * unbinding the fragment from its service.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public final class CameraFilterFragment$6 implements DialogInterface.OnClickListener {
    public final /* synthetic */ CameraFilterFragment fragment;

    public CameraFilterFragment$6(CameraFilterFragment cameraMainServiceFragment) {
        this.fragment = cameraMainServiceFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The package: URI limits the settings screen to this app's package.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.fragment.getActivity().getPackageName()));
        try {
            // Request code 341 comes back to the fragment's activity-result callback. DoUnBinding
            // runs only if the launch did not throw.
            this.fragment.startActivityForResult(intent, 341);
            this.fragment.DoUnBinding();
        } catch (ActivityNotFoundException e) {
            // No settings screen for the overlay permission; tell the user
            Log.e("BccTAG", e.toString());
            Toast.makeText(this.fragment.getActivity(), "Overlay permission settings are not available on this device", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }
}
