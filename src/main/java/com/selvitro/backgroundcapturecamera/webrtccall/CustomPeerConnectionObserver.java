/*
 * Gives an empty PeerConnection.Observer to subclass. Only onIceCandidate, onAddStream,
 * onDataChannel and onRenegotiationNeeded can be overridden; the other callbacks are final and do
 * nothing, so a subclass cannot react to signaling, ICE state, removed candidates, removed streams
 * or added tracks.
 */
package com.selvitro.backgroundcapturecamera.webrtccall;

import java.util.Objects;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class CustomPeerConnectionObserver implements PeerConnection.Observer {

    /**
     * Empty here, so this class forwards no gathered candidate to the remote side unless a
     * subclass overrides it.
     */
    @Override
    public void onIceCandidate(IceCandidate candidate) {

    }


    @Override
    public final void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream newStream) {
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
        Objects.toString(mediaStream);

    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

}
