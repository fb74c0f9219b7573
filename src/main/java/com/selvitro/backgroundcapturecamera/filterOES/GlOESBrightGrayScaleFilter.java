package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Bright grey: the luminance lifted by half, so mid grey 0.5 shows as 0.75 and light areas go white.
 */
public final class GlOESBrightGrayScaleFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = GlOESGrayScaleFilter.shader("min(luminance * 1.5, 1.0)");

    public GlOESBrightGrayScaleFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
