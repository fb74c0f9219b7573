// The app's failure listener of the Drive folder lookup. The int names the caller; the failure is logged.
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class FolderIdFailureListener implements OnFailureListener {
    private final int branch;

    public FolderIdFailureListener(int branch) {
        this.branch = branch;
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("BccTAG", "Drive folder lookup (" + branch + ") failed: " + e);
    }
}
