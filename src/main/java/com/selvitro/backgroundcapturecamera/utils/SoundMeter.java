package com.selvitro.backgroundcapturecamera.utils;

import android.media.MediaRecorder;

import java.io.File;

public final class SoundMeter
{
    /**
     * Starts null. start() creates the recorder, stop() releases it.
     */
    public MediaRecorder mRecorder = null;

    /**
     * Listens to the microphone; the sound goes to a scratch file in dir, only its level is used.
     */
    public void start(File dir) throws Exception {
        if (mRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(new File(dir, "soundmeter.3gp").getAbsolutePath());
        recorder.prepare();
        recorder.start();
        mRecorder = recorder;
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException ignored) {
                // stopped before any sound was taken
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /** The loudest level (0..32767) since the last call. */
    public int getAmplitude() {
        return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
    }
}
