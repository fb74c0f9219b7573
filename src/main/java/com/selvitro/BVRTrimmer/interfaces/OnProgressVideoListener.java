package com.selvitro.BVRTrimmer.interfaces;

/**
 * Told the playback position while the video plays: time in ms and percent of the whole video.
 */
public interface OnProgressVideoListener {
    void updateProgress(int time, int percent);
}
