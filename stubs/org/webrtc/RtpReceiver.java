package org.webrtc;

/*
 * Stands in for WebRTC's RtpReceiver (the real one wraps a native receiver): the receiving end of
 * one track the other peer sends, as PeerConnection.getReceivers lists it.
 */
public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
