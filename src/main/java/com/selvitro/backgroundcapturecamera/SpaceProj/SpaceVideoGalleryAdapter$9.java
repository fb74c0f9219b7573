/*
 * Negative-button handler of the delete confirmation dialog. It shows the deletion_canceled text
 * through the hosting activity, then dismisses the dialog when the dialog is still showing and the
 * activity is not finishing.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.R;

public final class SpaceVideoGalleryAdapter$9 implements DialogInterface.OnClickListener {
    public final SpaceVideoGalleryAdapter adapter;
    public final Context context;

    public SpaceVideoGalleryAdapter$9(SpaceVideoGalleryAdapter adapter, Activity context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        String s = context.getResources().getString(R.string.deletion_canceled);
        // Nothing is shown if the adapter has no onClickListener, because showMessage only toasts
        // through that listener's activity.
        SpaceVideoGalleryAdapter.showMessage(adapter, s);

        if (context != null && arg0 != null) {
            try {
                // The checks avoid dismissing a dialog whose window is gone; any exception from
                // them is logged and ignored.
                if (((Dialog) arg0).isShowing() && !((Activity) context).isFinishing()) {
                    arg0.dismiss();
                }
            } catch (Exception e) {
                Log.e(adapter.TAG, e.toString());
            }
        }
    }
}
