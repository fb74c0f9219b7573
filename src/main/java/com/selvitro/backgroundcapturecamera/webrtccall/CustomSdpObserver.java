package com.selvitro.backgroundcapturecamera.webrtccall;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Base SDP observer in which every callback ignores its event except failures, which are logged.
 * Subclasses override the callbacks they act on.
 */
public class CustomSdpObserver implements SdpObserver {

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String reason) {
        Log.e("BccTAG", "SDP create failure::" + reason);
    }

    @Override
    public void onSetFailure(String reason) {
        Log.e("BccTAG", "SDP set failure::" + reason);
    }
}
