package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stands in for WebRTC's VideoSource (native engine): a capturer hands its frames to the
 * CapturerObserver, which passes each to the tracks made from this source.
 */
public class VideoSource extends MediaSource {
    final boolean isScreencast;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private boolean capturing;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
