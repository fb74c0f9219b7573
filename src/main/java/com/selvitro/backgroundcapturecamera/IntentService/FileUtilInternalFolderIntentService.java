package com.selvitro.backgroundcapturecamera.IntentService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selvitro.backgroundcapturecamera.BVRApplication;

/**
 * An [IntentService] subclass that imports files from the app's external
 * files folder on a separate thread.
 */
public class FileUtilInternalFolderIntentService extends IntentService {

    /**
     * Moves the files of the app's external files folder into the MediaStore on its own thread.
     */
    public FileUtilInternalFolderIntentService() {
        super("FileUtilIntentServiceInternalFolder");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        intent.getDataString();
        // The context comes from BVRApplication's static field, not from this service.
        Context c = BVRApplication.context;
        // A new thread is started per intent, so onHandleIntent returns without waiting for the
        // import.
        new Thread(new InternalImportFilesTask(c)).start();
    }
}
