/*
 * Wraps an encoder input Surface in an EGL window surface with a GLES 2 context, so GL draws
 * become encoder frames. The constructor initialises the display, picks a recordable config,
 * creates the context and surface, and leaves them current on the calling thread. A caller sets
 * each frame's presentation time, then swaps buffers to submit it. release tears down the EGL
 * objects and the Surface.
 */
package com.selvitro.videoeditor.composer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * The encoder's input surface as an EGL window surface with its own GLES 2 context, so frames drawn with GL
 * go into the encoder.
 */
public final class EncoderSurface {
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    public Surface surface;

    public EncoderSurface(Surface surface) {
        this.surface = surface;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        int[] version = new int[2];
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("no EGL display");
        }
        // EGL_RECORDABLE_ANDROID set to 1 asks for a config whose surfaces can feed a video
        // encoder, with 8-bit red, green and blue and GLES 2 rendering.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is requested; count[0] of 0 means none matched the attributes.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        // EGL_NO_CONTEXT means this context shares no GL objects with any other.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateContext");
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateWindowSurface");
        // GL calls made on this thread after construction draw into the encoder surface.
        makeCurrent();
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    /** Presentation time of the frame about to be swapped in, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        // The time applies to the next swapBuffers call on this surface.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nsecs);
        checkEglError("eglPresentationTimeANDROID");
    }

    public boolean swapBuffers() {
        // Failure is reported as false, not as an exception like the other calls.
        return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    public void release() {
        // Because eglDisplay is reset below, a second release skips EGL teardown.
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first means the surface and context are no longer current when destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        surface.release();
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    public static void checkEglError(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            // The code is shown in hex, so error 12301 appears as "0x300d".
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

}
