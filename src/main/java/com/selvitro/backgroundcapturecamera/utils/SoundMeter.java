package com.selvitro.backgroundcapturecamera.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class SoundMeter
{
    /**
     * Starts null. start() creates the recorder, stop() releases it.
     */
    public MediaRecorder mRecorder = null;
    private File mFile;
    /** How much of the scratch file takeSound has handed on. */
    private long mTaken;

    /**
     * Listens to the microphone; the sound goes to a scratch file in dir as a plain AMR stream, whose level
     * is checked and whose new part takeSound hands on.
     */
    public void start(File dir) throws Exception {
        if (mRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mFile = new File(dir, "soundmeter.amr");
        mTaken = 0;
        recorder.setOutputFile(mFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            throw e;
        }
        mRecorder = recorder;
    }

    /** The sound written since the last call (the first part starts with the "#!AMR" header); empty when none. */
    public byte[] takeSound() {
        if (mRecorder == null || mFile.length() <= mTaken) {
            return new byte[0];
        }
        try (RandomAccessFile file = new RandomAccessFile(mFile, "r")) {
            byte[] sound = new byte[(int) (file.length() - mTaken)];
            file.seek(mTaken);
            file.readFully(sound);
            mTaken += sound.length;
            return sound;
        } catch (IOException e) {
            return new byte[0];
        }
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
