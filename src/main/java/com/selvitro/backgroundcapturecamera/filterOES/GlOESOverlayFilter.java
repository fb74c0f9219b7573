/*
 * Wraps shader sources supplied by the caller. On every draw it copies the public contrast field,
 * 0 unless set, into the float uniform named contrast.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.opengl.GLES20;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESOverlayFilter extends GlFilter {

    /** Indicates how much to increase there contrast. */
    public float contrast;

    public GlOESOverlayFilter(String mVertexShader, String mFragmentShader) {
        super(mVertexShader, mFragmentShader);
    }

    @Override
    public final void onDraw() {
        GLES20.glUniform1f(getHandle("contrast"), contrast);
    }
}
