package com.selvitro.backgroundcapturecamera.Receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries JobService's results (sent with send(code, bundle)) back to the object that enqueued
 * the work, on the thread of the handler it was made with.
 */
public class ServiceResultReceiver extends ResultReceiver {
    public Receiver mReceiver;

    public ServiceResultReceiver(Handler handler) {
        super(handler);
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
