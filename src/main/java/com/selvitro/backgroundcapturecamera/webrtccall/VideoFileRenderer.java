package com.selvitro.backgroundcapturecamera.webrtccall;

import android.os.Environment;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.BVRApplication;

import org.webrtc.EglBase;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the frames of a WebRTC video track to a file (WebRTCClient.SwitchRecordingLocalWebRTC /
 * SwitchRecordingRemoteWebRTC): uncompressed YUV4MPEG2 (I420) in the app's Movies folder, one
 * file per recording, closed by release().
 */
public class VideoFileRenderer implements VideoSink {
    public final EglBase.Context sharedContext;
    public final File file;
    public OutputStream out;
    public int width, height;

    public VideoFileRenderer(EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
        File dir = BVRApplication.context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        this.file = new File(dir, "BVR_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".y4m");
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        try {
            if (out == null) {
                width = i420.getWidth();
                height = i420.getHeight();
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                out.write(("YUV4MPEG2 C420 W" + width + " H" + height + " Ip F30:1 A1:1\n").getBytes(Charset.forName("US-ASCII")));
            }
            if (i420.getWidth() != width || i420.getHeight() != height) {
                return;
            }
            out.write("FRAME\n".getBytes(Charset.forName("US-ASCII")));
            writePlane(i420.getDataY(), i420.getStrideY(), width, height);
            writePlane(i420.getDataU(), i420.getStrideU(), (width + 1) / 2, (height + 1) / 2);
            writePlane(i420.getDataV(), i420.getStrideV(), (width + 1) / 2, (height + 1) / 2);
        } catch (IOException e) {
            Log.e("BccTAG", "VideoFileRenderer::" + e);
        } finally {
            i420.release();
        }
    }

    public void writePlane(ByteBuffer plane, int stride, int w, int h) throws IOException {
        byte[] row = new byte[w];
        for (int r = 0; r < h; r++) {
            ByteBuffer b = plane.duplicate();
            b.position(r * stride);
            b.get(row, 0, w);
            out.write(row);
        }
    }

    public synchronized void release() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            Log.e("BccTAG", "VideoFileRenderer::" + e);
        }
        out = null;
    }
}
