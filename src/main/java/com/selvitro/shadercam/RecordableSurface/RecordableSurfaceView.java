package com.selvitro.shadercam.RecordableSurface;

import android.content.Context;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * A SurfaceView drawn by its own GL thread: while the surface exists, the thread keeps an EGL (GLES 2)
 * context current and calls the renderer once per frame. Between startRecording and stopRecording each frame
 * is drawn a second time into a MediaRecorder's input surface, so what is shown is also recorded.
 */
public class RecordableSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "RecordableSurfaceView";

    /** Called on the GL thread with the context current. */
    public interface RendererCallbacks {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();

        void onPreDrawFrame();

        void onDrawFrame();
    }

    private RendererCallbacks mRendererCallbacks;
    private GLThread mGLThread;
    private MediaRecorder mMediaRecorder;
    private volatile boolean mIsRecording;

    public RecordableSurfaceView(Context context) {
        this(context, null);
    }

    public RecordableSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setRendererCallbacks(RendererCallbacks rendererCallbacks) {
        mRendererCallbacks = rendererCallbacks;
    }

    /**
     * Prepares an H.264 MP4 recorder fed from a surface of the given size; orientationHint is written to the
     * file as its rotation.
     */
    public void initRecorder(File saveToFile, int width, int height, int orientationHint) throws IOException {
        MediaRecorder recorder = new MediaRecorder();
        boolean prepared = false;
        try {
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncodingBitRate(10000000);
            recorder.setVideoFrameRate(30);
            recorder.setOrientationHint(orientationHint);
            recorder.setOutputFile(saveToFile.getPath());
            recorder.prepare();
            prepared = true;
        } finally {
            if (!prepared) {
                recorder.release();
            }
        }
        mMediaRecorder = recorder;
    }

    public void startRecording() {
        if (mMediaRecorder == null) {
            throw new IllegalStateException("initRecorder was not called");
        }
        mMediaRecorder.start();
        mIsRecording = true;
    }

    public void stopRecording() {
        mIsRecording = false;
        GLThread thread = mGLThread;
        if (thread != null) {
            // the GL thread lets go of the recorder surface before the recorder stops
            thread.waitForRecorderReleased();
        }
        try {
            mMediaRecorder.stop();
        } finally {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mGLThread = new GLThread(holder.getSurface());
        mGLThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mGLThread != null) {
            mGLThread.setSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        GLThread thread = mGLThread;
        mGLThread = null;
        if (thread != null) {
            thread.finish();
        }
    }

    private final class GLThread extends Thread {
        private final Surface mSurface;
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
        private EGLConfig mConfig;
        private EGLSurface mWindowSurface = EGL14.EGL_NO_SURFACE;
        private EGLSurface mRecorderSurface = EGL14.EGL_NO_SURFACE;
        private int mWidth;
        private int mHeight;
        private boolean mSizeChanged;
        private boolean mRunning = true;

        GLThread(Surface surface) {
            super("RecordableSurfaceView GL");
            mSurface = surface;
        }

        synchronized void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
        }

        synchronized void finish() {
            mRunning = false;
            notifyAll();
            while (isAlive()) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        synchronized void waitForRecorderReleased() {
            while (mRecorderSurface != EGL14.EGL_NO_SURFACE && isAlive()) {
                try {
                    wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        @Override
        public void run() {
            try {
                setupEgl();
                RendererCallbacks callbacks = mRendererCallbacks;
                if (callbacks != null) {
                    callbacks.onSurfaceCreated();
                }
                while (true) {
                    int width, height;
                    boolean sizeChanged;
                    synchronized (this) {
                        if (!mRunning) {
                            break;
                        }
                        width = mWidth;
                        height = mHeight;
                        sizeChanged = mSizeChanged;
                        mSizeChanged = false;
                    }
                    callbacks = mRendererCallbacks;
                    if (callbacks == null) {
                        sleep(16);
                        continue;
                    }
                    if (sizeChanged) {
                        callbacks.onSurfaceChanged(width, height);
                    }
                    callbacks.onPreDrawFrame();
                    callbacks.onDrawFrame();
                    EGL14.eglSwapBuffers(mDisplay, mWindowSurface);
                    drawToRecorder(callbacks);
                }
                if (mRendererCallbacks != null) {
                    mRendererCallbacks.onSurfaceDestroyed();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                releaseEgl();
            }
        }

        private void drawToRecorder(RendererCallbacks callbacks) {
            MediaRecorder recorder = mMediaRecorder;
            if (mIsRecording && recorder != null) {
                if (mRecorderSurface == EGL14.EGL_NO_SURFACE) {
                    mRecorderSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, recorder.getSurface(),
                            new int[]{EGL14.EGL_NONE}, 0);
                }
                EGL14.eglMakeCurrent(mDisplay, mRecorderSurface, mRecorderSurface, mContext);
                callbacks.onDrawFrame();
                EGLExt.eglPresentationTimeANDROID(mDisplay, mRecorderSurface, System.nanoTime());
                EGL14.eglSwapBuffers(mDisplay, mRecorderSurface);
                EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext);
            } else if (mRecorderSurface != EGL14.EGL_NO_SURFACE) {
                synchronized (this) {
                    EGL14.eglDestroySurface(mDisplay, mRecorderSurface);
                    mRecorderSurface = EGL14.EGL_NO_SURFACE;
                    notifyAll();
                }
            }
        }

        private void setupEgl() {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (mDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                throw new IllegalStateException("no EGL display");
            }
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IllegalStateException("no EGL config");
            }
            mConfig = configs[0];
            mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            mWindowSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, mSurface, new int[]{EGL14.EGL_NONE}, 0);
            if (!EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext)) {
                throw new IllegalStateException("eglMakeCurrent failed");
            }
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        private void releaseEgl() {
            if (mDisplay == EGL14.EGL_NO_DISPLAY || mDisplay == null) {
                return;
            }
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            synchronized (this) {
                if (mRecorderSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(mDisplay, mRecorderSurface);
                    mRecorderSurface = EGL14.EGL_NO_SURFACE;
                }
                notifyAll();
            }
            EGL14.eglDestroySurface(mDisplay, mWindowSurface);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglTerminate(mDisplay);
            mDisplay = EGL14.EGL_NO_DISPLAY;
        }
    }
}
