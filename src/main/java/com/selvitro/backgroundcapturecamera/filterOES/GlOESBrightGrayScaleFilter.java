package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Bright grey: the luminance lifted by half, so mid grey 0.5 shows as 0.75 and light areas go white.
 */
public final class GlOESBrightGrayScaleFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES camTexture;\n"
            + "varying vec2 v_CamTexCoordinate;\n"
            + "const highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "float luminance = dot(texture2D(camTexture, v_CamTexCoordinate).rgb, weight);\n"
            + "gl_FragColor = vec4(vec3(min(luminance * 1.5, 1.0)), 1.0);\n"
            + "}";

    public GlOESBrightGrayScaleFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
