package com.selvitro.backgroundcapturecamera.utils;

import android.media.MediaRecorder;

public final class SoundMeter
{
    /**
     * Starts null. Nothing in this class creates a recorder.
     */
    public MediaRecorder mRecorder = null;
}
