/*
 * Brightens or darkens frames read from an external OES texture by adding one value to each color
 * channel. The constructor hands both shader sources to GlFilter. onDraw pushes the public
 * brightness field into the offsetR uniform on every draw, so a changed value takes effect on the
 * next frame.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.opengl.GLES20;

import com.selvitro.videoeditor.filter.GlFilter;

/**
 * OES:是OpenGL的一个扩展，主要用来直接将数据流中的图像作为纹理传入OpenGL中，处理视频图像滤镜
 */
public final class GlOESBrightnessFilter extends GlFilter {

    /** Indicates how much to increase there brightness. */
    public float brightness;

    private static final String VERTEX_SHADER = "" + "attribute highp vec4 aPosition;\n" + "" + "attribute highp vec4 " + "aTextureCoord" + ";\n" + "" + "varying highp vec2 " + "vTextureCoord" + ";\n" + "" + "void main() {\n" + "gl_Position = aPosition;\n" + "vTextureCoord" + " = " + "aTextureCoord" + ".xy;\n" + "}\n";

    /**
     * Adds offsetR to red, green and blue and keeps alpha. With offsetR 0.1, a channel at 0.4
     * becomes 0.5, and 0 leaves the frame unchanged.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" + "precision mediump float;" + "uniform samplerExternalOES camTexture;\n" + " varying vec2 v_CamTexCoordinate;\n" + " \n" + " uniform lowp float offsetR;\n" + " \n" + " void main()\n" + " {\n" + "     lowp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n" + "     \n" + "     gl_FragColor = vec4((textureColor.rgb + vec3(offsetR)), textureColor.w);\n" + " }";

    public GlOESBrightnessFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        brightness = 0f;
    }

    @Override
    public final void onDraw() {
        GLES20.glUniform1f(getHandle("offsetR"), brightness);
    }
}
