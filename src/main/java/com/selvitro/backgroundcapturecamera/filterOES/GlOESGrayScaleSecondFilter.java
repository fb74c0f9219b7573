/*
 * Hands caller-supplied vertex and fragment shader sources to GlFilter unchanged, with no uniforms
 * or state.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESGrayScaleSecondFilter extends GlFilter {

    public GlOESGrayScaleSecondFilter(String mVertexShader, String mFragmentShader) {
        super(mVertexShader, mFragmentShader);
    }
}
