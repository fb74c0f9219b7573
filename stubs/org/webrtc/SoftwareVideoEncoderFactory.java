package org.webrtc;

/*
 * Stands in for WebRTC's SoftwareVideoEncoderFactory (its codecs are native): the in-process stand-in
 * (see PeerConnection) hands frames to the other peer as they are, so no software codec is offered
 * and none is made.
 */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
