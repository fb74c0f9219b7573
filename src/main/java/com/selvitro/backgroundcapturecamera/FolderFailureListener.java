/*
 * Task failure listener that writes a folder-creation failure to the service's error log, with the
 * exception text appended directly after the message.
 */
package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnFailureListener;

public final class FolderFailureListener implements OnFailureListener {

    public final MainService service;

    public FolderFailureListener(MainService ms) {
        this.service = ms;
    }

    @Override
    public final void onFailure(Exception e) {

        MainService s = service;

        s.AppendLogError("Couldn't create Folder." + e);

    }
}
