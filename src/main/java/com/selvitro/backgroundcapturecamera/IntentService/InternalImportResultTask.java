/*
 * Posted to the main looper by InternalImportFilesTask, it shows a long toast through that task's
 * context naming the import's outcome.
 */
package com.selvitro.backgroundcapturecamera.IntentService;

import android.widget.Toast;

public final class InternalImportResultTask implements Runnable {
    public final InternalImportFilesTask task;
    public final boolean imported;

    public InternalImportResultTask(InternalImportFilesTask task, boolean imported) {
        this.task = task;
        this.imported = imported;
    }

    @Override
    public final void run() {
        // Both messages ask for a gallery refresh; only imported picks which one appears.
        if (imported)
            Toast.makeText(this.task.context, "Files imported, REFRESH the gallery", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this.task.context, "Some error while importing, REFRESH the gallery", Toast.LENGTH_LONG).show();
    }
}
