package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stands in for WebRTC's VideoTrack (native engine): frames from its VideoSource go to its sinks
 * and, once its PeerConnection is connected, to the other peer's copy of the track (see
 * PeerConnection).
 */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    final List<VideoTrack> remotes = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    /** A frame of this track: to its sinks here, and over the link to the remote copies. */
    void deliver(VideoFrame frame) {
        if (!enabled() || state() == State.ENDED) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
        for (VideoTrack remote : remotes) {
            frame.retain();
            PeerConnection.post(() -> {
                try {
                    remote.deliver(frame);
                } finally {
                    frame.release();
                }
            });
        }
    }
}
