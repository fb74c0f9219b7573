package com.selvitro.backgroundcapturecamera.filterOES;

/**
 * The fragment shader the prop filters (cat, dog, glasses, hat) share: the camera colour, with p the
 * offset from the touch position (posx, posy); the drawing's lines change color.rgb, then the
 * renderer's overlay texture (oTexture, the prop picture placed on a detected face) is laid over
 * it where it is opaque.
 */
final class PropShader {
    private PropShader() {
    }

    static String of(String drawing) {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES camTexture;\n"
                + "uniform sampler2D oTexture;\n"
                + "uniform float posx;\n"
                + "uniform float posy;\n"
                + "varying vec2 v_CamTexCoordinate;\n"
                + "void main() {\n"
                + "vec4 color = texture2D(camTexture, v_CamTexCoordinate);\n"
                + "vec2 p = v_CamTexCoordinate - vec2(posx, posy);\n"
                + drawing
                + "vec4 prop = texture2D(oTexture, v_CamTexCoordinate);\n"
                + "gl_FragColor = vec4(mix(color.rgb, prop.rgb, prop.a), 1.0);\n"
                + "}";
    }
}
