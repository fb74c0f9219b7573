package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Ink: dark strokes on white paper. Luminance below 0.35 is ink, above 0.5 paper, with a soft edge between.
 */
public final class GlOESInkGrayScaleFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES camTexture;\n"
            + "varying vec2 v_CamTexCoordinate;\n"
            + "const highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "float luminance = dot(texture2D(camTexture, v_CamTexCoordinate).rgb, weight);\n"
            + "gl_FragColor = vec4(vec3(smoothstep(0.35, 0.5, luminance)), 1.0);\n"
            + "}";

    public GlOESInkGrayScaleFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
