package com.selvitro.backgroundcapturecamera.filterOES;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * Plain grey: each pixel becomes its luminance (Rec. 709 weights).
 */
public final class GlOESGrayScaleFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = shader("luminance");

    /** The camera in grey, each pixel the given expression of its luminance (0..1). */
    static String shader(String grey) {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES camTexture;\n"
                + "varying vec2 v_CamTexCoordinate;\n"
                + "const highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);\n"
                + "void main() {\n"
                + "float luminance = dot(texture2D(camTexture, v_CamTexCoordinate).rgb, weight);\n"
                + "gl_FragColor = vec4(vec3(" + grey + "), 1.0);\n"
                + "}";
    }

    public GlOESGrayScaleFilter() {
        super(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
