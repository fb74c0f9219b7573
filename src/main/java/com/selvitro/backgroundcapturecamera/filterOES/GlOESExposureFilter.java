/*
 * Applies an exposure change to frames from an external OES texture by multiplying red, green and
 * blue by two raised to the exposure value. onDraw copies the public exposure field into the
 * offsetR uniform on every draw, so the field can change between frames.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.opengl.GLES20;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESExposureFilter extends GlFilter {

    /** Indicates how much to increase there exposure. */
    public float exposure;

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
     * Each unit of offsetR doubles or halves the color. With offsetR 1.0 a channel at 0.3 becomes
     * 0.6, with -1.0 it becomes 0.15, and 0 leaves it unchanged; alpha is kept.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            +
            "precision mediump float;" +
            "uniform samplerExternalOES camTexture;\n" +
            " varying vec2 v_CamTexCoordinate;\n " +
            "uniform float offsetR;\n " +
            "\n " +
            "void main()\n " +
            "{\n" +
            "     highp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n" +
            "     \n " +
            "    gl_FragColor = vec4(textureColor.rgb * pow(2.0, offsetR), textureColor.w);\n" +
            " } ";


    public GlOESExposureFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // Starts one step up, so frames come out twice as bright until the caller sets another
        // value.
        exposure = 1.0f;
    }

    /**
     * Uploads the current field value under "offsetR" each time onDraw runs.
     */
    @Override
    public final void onDraw() {
        GLES20.glUniform1f(getHandle("offsetR"), exposure);
    }
}
