/*
 * SDP observer for the offer created in onTryToStart. On success the offer is set as the local
 * description and then sent to the remote side through the signalling singleton. Creation failures
 * are logged, and set failures go to the base CustomSdpObserver.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import android.util.Log;


import org.webrtc.SessionDescription;

 public final class WebRTCClient$5 extends CustomSdpObserver {
     public WebRTCClient$5(WebRTCClient webRTCClient) {
         this.client = webRTCClient;
     }
     public final WebRTCClient client;

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        java.util.Objects.toString(sessionDescription);
        // The outcome of setLocalDescription goes to a fresh CustomSdpObserver, and the offer is
        // emitted right after the call without waiting for that callback.
        this.client.localPeer.setLocalDescription(new CustomSdpObserver(), sessionDescription);
        try {
            sessionDescription.type.canonicalForm();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        SignallingClient.getInstance().emitMessage(sessionDescription);
    }

    @Override
    public void onCreateFailure(String s) {
        Log.e("BccTAG", "SignallingClient fail::" + s);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onSetFailure(String reason) {
        super.onSetFailure(reason);
    }
}
