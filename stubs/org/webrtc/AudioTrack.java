package org.webrtc;

/*
 * Stands in for WebRTC's AudioTrack (native engine): an audio track with its volume; no sound is
 * carried here.
 */
public class AudioTrack extends MediaStreamTrack {
    private double volume = 1;

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
