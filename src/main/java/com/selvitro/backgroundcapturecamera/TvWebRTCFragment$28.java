/*
 * Handles session-description creation for the third peer connection. On success it sets the
 * description as localPeer3's local description through a plain CustomSdpObserver and sends it
 * through SignallingClient3's emitMessage. Creation failures are logged, set success is ignored,
 * and set failure is passed to the base class.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.selvitro.backgroundcapturecamera.webrtccall.CustomSdpObserver;

import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient3;

import org.webrtc.SessionDescription;

public final class TvWebRTCFragment$28 extends CustomSdpObserver {
    public final /* synthetic */ TvWebRTCFragment fragment;

    @Override // org.webrtc.SdpObserver
    public void onSetSuccess() {
    }

    public TvWebRTCFragment$28(TvWebRTCFragment tvWebRTCFragment) {
        this.fragment = tvWebRTCFragment;
    }

    @Override
    public void onCreateFailure(String str) {
        Log.e("BccTAG", "SignallingClient fail::" + str);
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        this.fragment.localPeer3.setLocalDescription(new CustomSdpObserver(), sessionDescription);
        try {
            sessionDescription.type.canonicalForm();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        // The description is sent right after the set is requested, without waiting for the set
        // observer's result.
        SignallingClient3.getInstance().emitMessage(sessionDescription);
    }

    @Override
    public void onSetFailure(String str) {
        super.onSetFailure(str);
    }
}
