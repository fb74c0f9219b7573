package com.selvitro.videoeditor.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * A shader pair drawn over a full-frame quad. The plain filter passes the picture through unchanged, so it
 * also stands for "no filter". Subclasses bring their own shaders and set their uniforms in onDraw.
 * All GL calls run on the thread that holds the current GLES context.
 */
public class GlFilter {

    /** Takes the quad corner and texture coordinate as they are. */
    public static final String DEFAULT_VERTEX_SHADER = ""
            + "attribute highp vec4 aPosition;\n"
            + "attribute highp vec4 aTextureCoord;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "gl_Position = aPosition;\n"
            + "vTextureCoord = aTextureCoord.xy;\n"
            + "}\n";

    /** Copies the decoded frame (an external OES texture) to the output. */
    public static final String DEFAULT_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    private final HashMap<String, Integer> handleMap = new HashMap<>();
    private int program;
    private int vertexShader;
    private int fragmentShader;

    public GlFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShaderSource = vertexShader;
        this.fragmentShaderSource = fragmentShader;
    }

    public final String getVertexShader() {
        return vertexShaderSource;
    }

    public final String getFragmentShader() {
        return fragmentShaderSource;
    }

    /** Compiles and links the pair on the current context. */
    public void setup() {
        release();
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            release();
            throw new IllegalStateException("Could not link program: " + log);
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    /** The output frame size, for filters that sample neighbouring pixels. */
    public void setFrameSize(int width, int height) {
    }

    /**
     * Draws the frame texture over the quad. vertices holds four corners as x, y, s, t in triangle-strip order.
     */
    public void draw(int texName, float[] vertices) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices).position(0);
        GLES20.glUseProgram(program);
        int position = getHandle("aPosition");
        int textureCoord = getHandle("aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, buffer);
        buffer.position(2);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(fragmentShaderSource.contains("samplerExternalOES")
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texName);
        GLES20.glUniform1i(getHandle("sTexture"), 0);
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
    }

    /** Sets the filter's own uniforms; called with the program in use, right before the quad is drawn. */
    public void onDraw() {
    }

    /**
     * Location of an attribute or else a uniform of the linked program, looked up once. A name the shaders
     * don't declare gives -1, which GL ignores when a value is set on it.
     */
    protected int getHandle(String name) {
        Integer cached = handleMap.get(name);
        if (cached != null) {
            return cached;
        }
        int location = GLES20.glGetAttribLocation(program, name);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(program, name);
        }
        if (location == -1) {
            Log.w("GlFilter", "no attribute or uniform " + name);
        }
        handleMap.put(name, location);
        return location;
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
        if (vertexShader != 0) {
            GLES20.glDeleteShader(vertexShader);
        }
        if (fragmentShader != 0) {
            GLES20.glDeleteShader(fragmentShader);
        }
        program = vertexShader = fragmentShader = 0;
        handleMap.clear();
    }
}
