package com.selvitro.backgroundcapturecamera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.utils.MyDataCodec;

import java.nio.ByteBuffer;

/**
 * Asynchronous encoder callback. It feeds queued frames into the encoder and writes encoded
 * samples to the muxer.
 */
public final class MainService$84 extends MediaCodec.Callback {
    static final String TAG = "BccTAG";
    public final MainService mainService;

    public MainService$84(MainService service) {
        this.mainService = service;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
            ByteBuffer inputBuffer = codec.getInputBuffer(index);
            MyDataCodec myDataCodec = (MyDataCodec) this.mainService.queueCodec.poll();
            // With no queued frame, an empty buffer with timestamp 0 is queued. This hands the
            // input buffer back to the codec instead of holding it.
            if (myDataCodec == null) {
                codec.queueInputBuffer(index, 0, 0, 0L, 0);
                return;
            }
            byte[] buffer = myDataCodec.buffer;
            if (inputBuffer != null) {
                try {
                    inputBuffer.clear();
                    // If the frame is larger than the buffer, put throws. The catch only logs it,
                    // and that buffer is not queued.
                    inputBuffer.put(buffer);
                    codec.queueInputBuffer(index, 0, buffer.length, myDataCodec.presentationTimeUs, 0);
                } catch (Exception e) {
                    Log.e(TAG, "onInputBufferAvailable::" + e);
                }
            }
        } catch (Exception e2) {
            Log.e(TAG, "onInputBufferAvailable::" + e2);
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index,
                                        MediaCodec.BufferInfo info) {
        ByteBuffer outputBuffer = null;
        try {
            outputBuffer = codec.getOutputBuffer(index);
            if (outputBuffer != null) {
                if (info.size > 0) {
                    // Samples are dropped until the muxer has started. While waiting, a sync frame
                    // is requested so the first written sample can be a key frame.
                    if (this.mainService.mediaMuxer != null && this.mainService.trackIndex != -1
                            && this.mainService.mMuxerStarted) {
                        this.mainService.mediaMuxer.writeSampleData(this.mainService.trackIndex, outputBuffer,
                                info);
                    } else if (this.mainService.trackIndex != -1) {
                        Bundle params = new Bundle();
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        codec.setParameters(params);
                    }
                    outputBuffer.clear();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onOutputBufferAvailable::" + e);
        }

        // This runs even after an exception, so every output buffer goes back to the codec.
        if (codec != null) {
            codec.releaseOutputBuffer(index, false);
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.e(TAG, "onError: ", e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        try {
            this.mainService.AppendLogDebug("onOutputFormatChanged: " + format.toString());
            // Only the first format change adds a track. Later ones are only logged.
            if (this.mainService.trackIndex != -1) {
                return;
            }
            if (this.mainService.mediaMuxer == null) {
                return;
            }
            this.mainService.trackIndex = this.mainService.mediaMuxer.addTrack(format);
            // If audioReady is already set, the muxer starts now. Otherwise this call sets it, and
            // the start is left to whichever reader sees it next.
            if (this.mainService.audioReady) {
                this.mainService.AppendLogDebug("onOutputFormatChanged: start media muxer");
                this.mainService.mMuxerStarted = true;
                this.mainService.mediaMuxer.start();
            } else {
                this.mainService.AppendLogDebug("onOutputFormatChanged: NOT starting media muxer");
                this.mainService.audioReady = true;
            }
        } catch (Exception e) {
            this.mainService.AppendLogError(e.toString());
        }
    }
}
