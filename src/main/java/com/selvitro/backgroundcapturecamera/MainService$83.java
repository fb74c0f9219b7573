package com.selvitro.backgroundcapturecamera;

import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.util.Log;

/**
 * Tears down a recording: first the encoder, then the muxer, then the queue, track index and file
 * descriptor.
 */
public final class MainService$83 implements Runnable {
    public final MainService mainService;

    public MainService$83(MainService mainService) {
        this.mainService = mainService;
    }

    @Override
    public final void run() {
        MainService mainService = this.mainService;
        try {
            MediaCodec mediaCodec = mainService.mediaCodec;
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                    mainService.mediaCodec.release();
                    mainService.mediaCodec = null;
                } catch (Exception e) {
                    Log.e("BccTAG", e.toString());
                }
            }
            try {
                MediaMuxer mediaMuxer = mainService.mediaMuxer;
                if (mediaMuxer != null) {
                    try {
                        // MediaMuxer.stop throws if the muxer was never started, so stop
                        // happens only after a start.
                        if (mainService.mMuxerStarted) {
                            mainService.mMuxerStarted = false;
                            mediaMuxer.stop();
                        }
                        mediaMuxer.release();
                        mainService.mediaMuxer = null;
                    } catch (Exception e2) {
                        Log.e("BccTAG", e2.toString());
                    }
                }
                // Clearing the frame queue and resetting trackIndex to -1 lets the next session's
                // onOutputFormatChanged add a new track.
                mainService.queueCodec.clear();
                mainService.trackIndex = -1;
                mainService.StopPfd(false);
            } catch (Exception e3) {
                mainService.AppendLogError(e3.toString());
            }
        } catch (Exception e4) {
            mainService.AppendLogError(e4.toString());
        }
    }
}
