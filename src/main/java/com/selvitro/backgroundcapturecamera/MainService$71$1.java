package com.selvitro.backgroundcapturecamera;

/**
 * Posted on the main looper by WebRTCClient when the other end's state changes (150 preview,
 * 30 recording, 90 motion detection): the baby monitor screen's recording icon shows while the
 * other end records.
 */
public final class MainService$71$1 implements Runnable {
    public final MainService$71 listener;
    public final int newState;

    public MainService$71$1(MainService$71 listener, int newState) {
        this.listener = listener;
        this.newState = newState;
    }

    @Override
    public void run() {
        MainService s = listener.mainService;
        s.IsRecordingWebRTCTarget = newState == 30;
        if (s.imgrecordingicon != null) {
            s.imgrecordingicon.setVisibility(newState == 30 ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }
    }
}
