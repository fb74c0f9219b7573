/*
 * Task completion listener that sets the service's mProcessing flag back to false on completion,
 * whether the task succeeded, failed or was cancelled.
 */
package com.selvitro.backgroundcapturecamera;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ProcessingCompleteListener implements OnCompleteListener {
    public final MainService service;

    public ProcessingCompleteListener(MainService ms) {
        this.service = ms;
    }

    @Override
    public final void onComplete(Task task) {
        service.mProcessing.set(false);
    }
}
