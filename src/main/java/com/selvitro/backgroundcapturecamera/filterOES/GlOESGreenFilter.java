/*
 * Passes caller-given shader sources directly to GlFilter and adds no uniforms or state.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESGreenFilter extends GlFilter {

    public GlOESGreenFilter(String mVertexShader, String mFragmentShader) {
        super(mVertexShader, mFragmentShader);
    }
}
