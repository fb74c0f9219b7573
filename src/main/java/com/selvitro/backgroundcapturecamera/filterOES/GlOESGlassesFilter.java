package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Glasses: two round black rims with tinted lenses, 0.06 left and right of the position, and a bridge between.
 * The renderer's overlay texture (oTexture, the prop picture placed on a detected face) is laid over the
 * camera where it is opaque; the drawing itself sits at the touch position (posx, posy).
 */
public final class GlOESGlassesFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = PropShader.of(
            "float lens = length(vec2(abs(p.x) - 0.06, p.y));\n"
            + "float rims = step(abs(lens - 0.045), 0.006);\n"
            + "float bridge = step(abs(p.x), 0.015) * step(abs(p.y - 0.01), 0.004);\n"
            + "color.rgb *= 1.0 - 0.4 * step(lens, 0.039);\n"
            + "color.rgb = mix(color.rgb, vec3(0.0), max(rims, bridge));\n");

    public GlOESGlassesFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
