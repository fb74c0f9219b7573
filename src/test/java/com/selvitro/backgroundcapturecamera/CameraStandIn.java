package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's part that Robolectric leaves out: a still capture request answers with a JPEG of
 * {@link #scene} (brightened or darkened by the request's exposure compensation, 1/6 EV a step)
 * in the ImageReader it targets, then completes. Use with
 * {@code @Config(shadows = {CameraStandIn.class, CameraStandIn.Reader.class})}.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class CameraStandIn extends ShadowCameraCaptureSessionImpl {
    /** What the camera sees. */
    public static Bitmap scene;
    /** The exposure compensation of each still request, in order. */
    public static final List<Integer> compensations = new ArrayList<>();
    private static final Map<Surface, Reader> readers = new HashMap<>();

    @RealObject
    private CameraCaptureSession session;

    public static void reset(Bitmap newScene) {
        scene = newScene;
        compensations.clear();
        readers.clear();
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        Integer compensation = request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
        compensations.add(compensation == null ? 0 : compensation);
        handler.post(() -> {
            for (Surface target : request.getTargets()) {
                Reader reader = readers.get(target);
                if (reader != null) {
                    reader.deliver(jpeg(reader.reader.getWidth(), reader.reader.getHeight(), compensation == null ? 0 : compensation));
                }
            }
            if (callback != null) {
                callback.onCaptureCompleted(session, request, null);
                callback.onCaptureSequenceCompleted(session, 1, 1);
            }
        });
        return 1;
    }

    private static byte[] jpeg(int width, int height, int compensation) {
        Bitmap frame = Bitmap.createScaledBitmap(scene, width, height, true);
        double gain = Math.pow(2, compensation / 6.0);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = 0xff000000 | scale((c >> 16) & 0xff, gain) << 16 | scale((c >> 8) & 0xff, gain) << 8 | scale(c & 0xff, gain);
        }
        frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static int scale(int value, double gain) {
        return (int) Math.min(255, Math.round(value * gain));
    }

    /** An ImageReader whose images are the JPEGs the stand-in camera puts in it. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false)
    public static class Reader extends ShadowImageReader {
        @RealObject
        private ImageReader reader;
        private final ArrayDeque<byte[]> queued = new ArrayDeque<>();

        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            readers.put(surface, this);
            return surface;
        }

        void deliver(byte[] jpeg) {
            queued.add(jpeg);
            // drawing into the reader's surface tells its listener an image came
            Surface surface = reader.getSurface();
            Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
        }

        @Implementation
        protected Image acquireNextImage() {
            byte[] jpeg = queued.poll();
            return jpeg == null ? null : new JpegImage(reader.getWidth(), reader.getHeight(), jpeg);
        }

        @Implementation
        protected Image acquireLatestImage() {
            byte[] jpeg = null;
            while (!queued.isEmpty()) {
                jpeg = queued.poll();
            }
            return jpeg == null ? null : new JpegImage(reader.getWidth(), reader.getHeight(), jpeg);
        }
    }

    private static final class JpegImage extends Image {
        private final int width;
        private final int height;
        private final Plane plane;

        JpegImage(int width, int height, byte[] jpeg) {
            this.width = width;
            this.height = height;
            ByteBuffer buffer = ByteBuffer.wrap(jpeg);
            this.plane = new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{plane};
        }

        @Override
        public void close() {
        }
    }
}
