/*
 * Starts the import from the external KVR folder whenever an intent arrives, handing
 * ImportFilesTask the application context.
 */
package com.selvitro.backgroundcapturecamera.IntentService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An [IntentService] subclass that imports files on a separate thread.
 */
public class FileUtilIntentService extends IntentService {

    public FileUtilIntentService() {
        super("FileUtilIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        intent.getDataString();
        Context c = getApplicationContext();
        // onHandleIntent returns as soon as the thread starts, before any file is moved.
        new Thread(new ImportFilesTask(c)).start();
    }
}
