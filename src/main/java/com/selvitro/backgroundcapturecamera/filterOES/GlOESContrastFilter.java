/*
 * Scales each color channel's distance from mid-gray 0.5 by the contrast field, sampling an
 * external OES texture. onDraw sends the field to the offsetR uniform on every draw.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.opengl.GLES20;

import com.selvitro.videoeditor.filter.GlFilter;

public final class GlOESContrastFilter extends GlFilter {

    /** Indicates how much to increase there contrast. */
    public float contrast;

    private static final String VERTEX_SHADER = "" + "attribute highp vec4 aPosition;\n" + "" + "attribute highp vec4 " + "aTextureCoord" + ";\n" + "" + "varying highp vec2 " + "vTextureCoord" + ";\n" + "" + "void main() {\n" + "gl_Position = aPosition;\n" + "vTextureCoord" + " = " + "aTextureCoord" + ".xy;\n" + "}\n";

    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;" + "uniform samplerExternalOES camTexture;\n" + " varying vec2 v_CamTexCoordinate;\n" + " \n" + " uniform float offsetR;\n" + " \n" + " void main()\n" + " {\n" + "     lowp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n" + "     \n" + "     gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * offsetR + vec3(0.5)), textureColor.w);\n" + " }";

    public GlOESContrastFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // 1.2 stretches contrast by a fifth: a channel at 0.7 becomes (0.7 - 0.5) * 1.2 + 0.5 =
        // 0.74, and one at 0.3 becomes 0.26. A value of 1.0 leaves frames unchanged.
        contrast = 1.2f;
    }

    @Override
    public final void onDraw() {
        GLES20.glUniform1f(getHandle("offsetR"), contrast);
    }
}
