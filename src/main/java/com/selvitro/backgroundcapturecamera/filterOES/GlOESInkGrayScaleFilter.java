package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Ink: dark strokes on white paper. Luminance below 0.35 is ink, above 0.5 paper, with a soft edge between.
 */
public final class GlOESInkGrayScaleFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = GlOESGrayScaleFilter.shader("smoothstep(0.35, 0.5, luminance)");

    public GlOESInkGrayScaleFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
