package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Cat: two pointed brown ears above the position and three black whiskers on each side of it.
 * The renderer's overlay texture (oTexture, the prop picture placed on a detected face) is laid over the
 * camera where it is opaque; the drawing itself sits at the touch position (posx, posy).
 */
public final class GlOESCatFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = PropShader.of(
            // ears: triangles 0.1 high on a 0.1 wide base, centred 0.08 left and right, base 0.12 above
            "vec2 e = vec2(abs(abs(p.x) - 0.08), p.y - 0.12);\n"
            + "float ears = step(0.0, e.y) * step(e.y, 0.1) * step(e.x, 0.05 - e.y * 0.5);\n"
            // whiskers: lines at -0.04, 0 and 0.04, from 0.04 to 0.16 out on each side
            + "vec2 w = vec2(abs(p.x), p.y);\n"
            + "float whiskers = step(0.04, w.x) * step(w.x, 0.16) * step(abs(w.y), 0.05)"
            + " * step(abs(fract(w.y * 25.0 + 0.5) - 0.5), 0.08);\n"
            + "color.rgb = mix(color.rgb, vec3(0.45, 0.3, 0.2), ears);\n"
            + "color.rgb = mix(color.rgb, vec3(0.0), whiskers);\n");

    public GlOESCatFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
