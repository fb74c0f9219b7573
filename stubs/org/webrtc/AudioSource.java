package org.webrtc;

/*
 * Stands in for WebRTC's AudioSource (native engine): the microphone source an AudioTrack is made
 * from, with the constraints it was asked with.
 */
public class AudioSource extends MediaSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
