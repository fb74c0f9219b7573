package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Hat: a dark top hat with a red band, its brim 0.1 above the position.
 * The renderer's overlay texture (oTexture, the prop picture placed on a detected face) is laid over the
 * camera where it is opaque; the drawing itself sits at the touch position (posx, posy).
 */
public final class GlOESHatFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = PropShader.of(
            "float brim = step(abs(p.x), 0.16) * step(0.10, p.y) * step(p.y, 0.125);\n"
            + "float crown = step(abs(p.x), 0.09) * step(0.125, p.y) * step(p.y, 0.28);\n"
            + "float band = crown * step(p.y, 0.15);\n"
            + "color.rgb = mix(color.rgb, vec3(0.12), max(brim, crown));\n"
            + "color.rgb = mix(color.rgb, vec3(0.7, 0.1, 0.1), band);\n");

    public GlOESHatFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
