package com.selvitro.backgroundcapturecamera.utils;

import android.widget.Toast;
import android.util.Log;

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import me.drakeet.support.toast.BadTokenListener;

/**
 * obj is the toast text when this is used as a BadTokenListener. execute() instead expects a
 * ClientHealthMetricsStore.
 */
class ToastBadTokenHandler implements BadTokenListener, SynchronizationGuard.CriticalSection {

    private final Object obj;

    ToastBadTokenHandler(Object obj) {
        this.obj = obj;
    }

    @Override
    public void onBadTokenCaught(Toast badToast) {
        // Expects obj to be a String.
        Log.e("failed toast", (String) obj);
        // if BadTokenException is caught, it will come in this method
    }

    @Override
    public Object execute() {
        // Expects obj to be a ClientHealthMetricsStore.
        return ((ClientHealthMetricsStore) obj).loadClientMetrics();
    }
}
