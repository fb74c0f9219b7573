/*
 * Serializable video recording preset holding a key and label, frame size, video frame and bit
 * rates, and audio sample and bit rates. Only height and width stay mutable after construction.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import java.io.Serializable;

public final class CameraQualityItem implements Serializable
{
    public final int Key;
    public final String Description;
    public final int VideoFrameRate;
    public final int VideoBitRate;
    public final int AudioSampleRate;
    public final int AudioBitRate;
    public int Height;
    public int Width;

    /**
     * Takes height before width, after the description; callers must keep this order.
     */
    public CameraQualityItem(final int key, final String description, final int height, final int width, final int videoFrameRate, final int videoBitRate, final int audioSampleRate, final int audioBitRate) {
        Key            = key;
        Description    = description;
        Height         = height;
        Width          = width;
        VideoFrameRate = videoFrameRate;
        VideoBitRate   = videoBitRate;
        AudioSampleRate= audioSampleRate;
        AudioBitRate   = audioBitRate;
    }

}
