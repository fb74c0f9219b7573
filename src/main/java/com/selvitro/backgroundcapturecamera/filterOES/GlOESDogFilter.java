package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Dog: two long brown ears hanging beside the position and a black nose on it.
 * The renderer's overlay texture (oTexture, the prop picture placed on a detected face) is laid over the
 * camera where it is opaque; the drawing itself sits at the touch position (posx, posy).
 */
public final class GlOESDogFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = PropShader.of(
            // ears: ellipses 0.08 wide and 0.18 high, 0.11 left and right, 0.05 above
            "vec2 e = (vec2(abs(p.x), p.y) - vec2(0.11, 0.05)) / vec2(0.04, 0.09);\n"
            + "float ears = step(length(e), 1.0);\n"
            + "float nose = step(length(p / vec2(0.03, 0.02)), 1.0);\n"
            + "color.rgb = mix(color.rgb, vec3(0.5, 0.32, 0.15), ears);\n"
            + "color.rgb = mix(color.rgb, vec3(0.05), nose);\n");

    public GlOESDogFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
