/*
 * Applies a power curve to frames from an external OES texture, raising each color channel to the
 * gamma value while keeping alpha. onDraw sends the public gamma field to the offsetR uniform
 * every draw, so updates apply on the next frame.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.opengl.GLES20;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESGammaFilter extends GlFilter {

    /** Indicates how much to increase there gamma. */
    public float gamma;
    private static final String VERTEX_SHADER = ""
            + "attribute highp vec4 aPosition;\n"
            + ""
            + "attribute highp vec4 "
            + "aTextureCoord"
            + ";\n"
            + ""
            + "varying highp vec2 "
            + "vTextureCoord"
            + ";\n"
            + ""
            + "void main() {\n"
            + "gl_Position = aPosition;\n"
            + "vTextureCoord"
            + " = "
            + "aTextureCoord"
            + ".xy;\n"
            + "}\n";


    /**
     * Exponents above 1 darken midtones and exponents below 1 brighten them, while channels at 0
     * and 1 stay fixed. With offsetR 1.2, a channel at 0.5 becomes about 0.435.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            +
            "precision mediump float;" +
            "uniform samplerExternalOES camTexture;\n" +
            " varying vec2 v_CamTexCoordinate;\n" +
            " \n" +
            " uniform lowp float offsetR;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = vec4(pow(textureColor.rgb, vec3(offsetR)), textureColor.w);\n" +
            " }";

    public GlOESGammaFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // Defaults to a slight darkening curve rather than the identity value 1.0.
        gamma = 1.2f;
    }

    @Override
    public final void onDraw() {
        GLES20.glUniform1f(getHandle("offsetR"), gamma);
    }
}
