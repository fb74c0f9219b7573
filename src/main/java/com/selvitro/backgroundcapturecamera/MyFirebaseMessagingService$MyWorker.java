/*
 * A WorkManager worker whose doWork does nothing and at once reports success, so any request that
 * runs it finishes successfully with no side effects.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyFirebaseMessagingService$MyWorker extends Worker {
    public MyFirebaseMessagingService$MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableWorker.Result doWork() {

        return new ListenableWorker.Result.Success();
    }
}
