package com.selvitro.backgroundcapturecamera.Settings;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the folder-id result of the lookup started when the fragment builds its Drive client.
 */
class DriveFolderIdListener implements OnSuccessListener<String> {

    private final DrivePreferencesFragment fragment;

    public DriveFolderIdListener(final DrivePreferencesFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onSuccess(String id) {
        // The folder id is not used on this screen.
    }
}
