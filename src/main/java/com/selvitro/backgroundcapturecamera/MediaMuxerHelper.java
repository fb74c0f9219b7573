/*
 * Static wrappers that create an MP4 muxer writing to a file descriptor and start a foreground
 * service.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaMuxerHelper {
    public static MediaMuxer create(FileDescriptor fd) throws IOException {
        return new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // The started service must call startForeground soon after, or the system stops it.
        context.startForegroundService(intent);
    }
}
