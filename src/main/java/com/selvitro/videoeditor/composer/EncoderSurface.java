package com.selvitro.videoeditor.composer;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

public final class EncoderSurface {
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    public Surface surface;

    public static void checkEglError(String msg) {
        int error;
        // eglGetError returns the calling thread's last EGL error and resets it, so call this
        // right after the EGL call being checked.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

}
