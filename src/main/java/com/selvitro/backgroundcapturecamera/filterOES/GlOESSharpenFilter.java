/*
 * Wraps caller-supplied shaders and feeds them the size of one pixel in texture coordinates, plus
 * an offsetR value. All three uniforms are refreshed on every draw.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.opengl.GLES20;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESSharpenFilter extends GlFilter {

    public float imageWidthFactor;
    public float imageHeightFactor;
    public float offsetR;

    public GlOESSharpenFilter(String mVertexShader, String mFragmentShader) {
        super(mVertexShader, mFragmentShader);
    }

    @Override
    public final void setFrameSize(final int i, final int i2)
    {
        // The reciprocals give the step between neighboring pixels: a 1920-pixel width gives about
        // 0.00052. A zero size yields Infinity, since float division does not throw.
        imageWidthFactor = 1.0f / i;
        imageHeightFactor = 1.0f / i2;
    }

    @Override
    public final void onDraw() {
        GLES20.glUniform1f(getHandle("imageWidthFactor"), imageWidthFactor);
        GLES20.glUniform1f(getHandle("imageHeightFactor"), imageHeightFactor);
        GLES20.glUniform1f(getHandle("offsetR"), offsetR);
    }
}
