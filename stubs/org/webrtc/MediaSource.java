package org.webrtc;

/*
 * Stands in for WebRTC's MediaSource (native engine): a source's state.
 */
public class MediaSource {
    public enum State {
        INITIALIZING,
        LIVE,
        ENDED,
        MUTED
    }

    private State state = State.LIVE;

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
