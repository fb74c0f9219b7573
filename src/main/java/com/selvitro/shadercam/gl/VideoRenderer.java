/*
 * Draws the live camera image through a configurable shader onto a recordable GL surface, with an
 * overlay bitmap bound as a second texture. The overlay is either a bitmap passed to SetBitmap or
 * a generated clock image. The surface view drives the callbacks: onSurfaceCreated and
 * shader-change requests rebuild textures and the program through initGLComponents, which then
 * asks the fragment to open the camera. onPreDrawFrame adopts the fragment's SurfaceTexture,
 * onFrameAvailable counts pending camera frames, and onDrawFrame latches them, draws a full-screen
 * quad and, for some filter numbers, reads the framebuffer back and posts it to the fragment's
 * background handler. The pending-frame count is shared across threads under this object's lock.
 */
package com.selvitro.shadercam.gl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.selvitro.shadercam.RecordableSurface.RecordableSurfaceView;
import com.selvitro.shadercam.fragments.VideoFragment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoRenderer implements RecordableSurfaceView.RendererCallbacks, SurfaceTexture.OnFrameAvailableListener {
    /**
     * A weak reference does not keep the context reachable; initGLComponents dereferences it to
     * open the placeholder asset.
     */
    public WeakReference<Context> mContextWeakReference;

    public VideoFragment mVideoFragment;

    public int mCameraShaderProgram;
    public int positionHandle;
    public int textureCoordinateHandle;
    public int locationHandle;


    /**
     * Filled by getTransformMatrix each time a camera frame is latched and sent as
     * camTextureTransform.
     */
    public float[] mCameraTransformMatrix;
    public float[] mOrthoMatrix;

    public boolean mFrameAvailableRegistered;
    /**
     * Frames signalled but not yet latched; onFrameAvailable increments it and onDrawFrame
     * decrements it, both inside synchronized(this).
     */
    public int mNeedsRefreshCount;
    public SurfaceTexture mSurfaceTexture;
    public int mViewportWidth;
    public int mViewportHeight;
    public float mAspectRatio;
    public int counter =0;

    /**
     * Clip-space corners of a full-screen quad, two floats per vertex, in the order top-left,
     * top-right, bottom-left, bottom-right.
     */
    public static final float[] squareCoords = {
            -1f, 1f,//top left
            1f, 1f, //top right
            -1f, -1f,//bottom left
            1f, -1f,//bottom right
    };

    /**
     * Two triangles (0,1,2) and (1,3,2) that together cover the quad; onDrawFrame draws exactly
     * these 6 indices.
     */
    public static final short[] drawOrder = { 0, 1, 2, 1, 3, 2 };
    /**
     * Pairs with squareCoords vertex by vertex: the top-left vertex (y = 1) gets t = 0, so t grows
     * downward on screen before camTextureTransform is applied.
     */
    public float[] textureCoords = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * Unit enums GL_TEXTURE1..GL_TEXTURE15 indexed by texNum - 1, so slot texNum uses unit texNum;
     * unit 0 stays for the external camera texture.
     */
    public int mTextureConsts[] = new int[]{GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3, GLES20.GL_TEXTURE4,
            GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9, GLES20.GL_TEXTURE10, GLES20.GL_TEXTURE11,
            GLES20.GL_TEXTURE12, GLES20.GL_TEXTURE13, GLES20.GL_TEXTURE14, GLES20.GL_TEXTURE15};
    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public ShortBuffer drawListBuffer;
    /**
     * Texture names; index 0 is the external camera texture and each overlay slot texNum uses
     * index texNum.
     */
    public int[] mTexturesIds;
    /**
     * Pushed every frame as the uniforms offsetR, offsetG, offsetB, imageWidthFactor,
     * imageHeightFactor, posx and posy.
     */
    public float imageWidthFactor,imageHeightFactor,offsetB,offsetG,offsetR,posX,posY;

    public String fragmentShaderCode, vertexShaderCode;
    public Bitmap bmw;
    public ArrayList<Texture> mTextureArray;
    public int selectedFilter;
    public OnRendererReadyListener mOnRendererReadyListener;
    public OnVideoRendererListener onVideoRendererListener;
    public Paint paint;
    public float baseline;


    /**
     * glGetError returns one flag per call, so the loop keeps reading and logging until
     * GL_NO_ERROR, leaving the error queue empty for the next check.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("filtercameraTAG", "GLError:: " + op + "  " + GLUtils.getEGLErrorString(error));
        }
    }
    /**
     * One-shot capture request: onDrawFrame clears it before reading pixels, so each set yields
     * one CaptureProcess.
     */
    public boolean waitingForFrame;
    /**
     * Allocated once and shared by both readback paths; either orientation needs 1920 * 1080 * 4 =
     * 8,294,400 bytes.
     */
    public ByteBuffer mPixelBuf;

    /**
     * A non-null bitmap becomes the overlay and stops the clock image from being rebuilt. Null
     * only clears the flag, so the previous bmw is still uploaded until onDrawBitmap next rebuilds
     * it.
     */
    public void SetBitmap(Bitmap bmw) {
        if (bmw != null) {
            IsBitmapExternal = true;
        this.bmw = bmw;
        }else
        IsBitmapExternal = false;
    }


    /**
     * Only null-checked: when set, onDrawFrame posts read-back frames to the fragment's background
     * handler.
     */
    public interface OnVideoRendererListener {

    }


    /**
     * Only null-checked: when set, initGLComponents casts it to VideoFragment and opens the
     * camera, so any other implementation throws ClassCastException inside that method.
     */
    public interface OnRendererReadyListener {


    }

    /**
     * Makes the next onDrawFrame delete and rebuild textures and program from the current shader
     * strings on the GL thread.
     */
    public boolean isChangeShaderRequested;
    public boolean IsBitmapExternal;
    public AtomicBoolean bmpChanged;
    /**
     * Expected as 0, 90, 180 or 270; it picks the quad rotation, the readback size and the overlay
     * text rotation.
     */
    public int rotate;

    public int rotationCounter;

    static {
        SparseIntArray orientations = new SparseIntArray();
        orientations.append(Surface.ROTATION_0, 90);
        orientations.append(Surface.ROTATION_90, 0);
        orientations.append(Surface.ROTATION_180, 270);
        orientations.append(Surface.ROTATION_270, 180);
    }

    /**
     * Must run on the GL thread with a current context, with mTexturesIds holding at least 16
     * entries and mTextureArray non-null; both callers reset mTextureArray first.
     */
    public void initGLComponents() {
        // 6 shorts * 2 bytes = 12 bytes; direct, native-order buffers let GL read the data in
        // place.
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                squareCoords.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());
        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(squareCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);
        // 8 floats * 4 bytes = 32 bytes for the four texture coordinate pairs.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuffer.asFloatBuffer();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);


        // Fills all 16 names, which callers delete as a block before calling this again.
        GLES20.glGenTextures(16, mTexturesIds, 0);
        checkGlError("Texture generate");

        // Binding name 0 as an external OES texture fixes its type before onPreDrawFrame hands it
        // to the fragment as mPreviewTexture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexturesIds[0]);
        checkGlError("Texture bind");

        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShader, vertexShaderCode);
        GLES20.glCompileShader(vertexShader);
        checkGlError("Vertex shader compile");

        GLES20.glGetShaderInfoLog(vertexShader);


        int pixelShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(pixelShader, fragmentShaderCode);
        GLES20.glCompileShader(pixelShader);
        checkGlError("Pixel shader compile");

        GLES20.glGetShaderInfoLog(pixelShader);

        mCameraShaderProgram = GLES20.glCreateProgram();

        GLES20.glAttachShader(mCameraShaderProgram, vertexShader);
        GLES20.glAttachShader(mCameraShaderProgram, pixelShader);
        GLES20.glLinkProgram(mCameraShaderProgram);
        checkGlError("Shader program compile");


        // The overlay slot is size + 1: after a reset the list is empty, so texNum = 1 uses
        // GL_TEXTURE1 and mTexturesIds[1]. A size of 14 gives slot 15 and GL_TEXTURE15; a size of
        // 15 or more throws.
        int texNum = mTextureArray.size();
        // Add next textures if number is correct.
        if (mTextureArray.size() + 1 < 16) {
            texNum = mTextureArray.size() + 1;
        } else {
            throw new IllegalStateException("Too many textures! Please don't use so many :(");
        }


        int texture_const = mTextureConsts[texNum - 1];
        GLES20.glActiveTexture(texture_const);
        checkGlError("Texture generate");
        // Nearest filtering avoids mipmaps, which this texture never gets.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexturesIds[texNum]);
        checkGlError("Texture bind");
        // Set filtering
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);


        // A failed open is only logged; istr then stays null and the upload below runs only if
        // decoding still yields an unrecycled bitmap.
        InputStream istr = null;
        AssetManager assetManager = mContextWeakReference.get().getAssets();

        try {
            istr = assetManager.open("empty.bmp");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Replaces bmw, including a bitmap passed to SetBitmap, while IsBitmapExternal is left
        // unchanged.
        bmw = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bmw!= null && !bmw.isRecycled()
        )
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmw, 0);

        // texId holds the unit enum, not a texture name; onDrawFrame binds mTexturesIds[texNum] on
        // that unit and sets the sampler to texNum.
        Texture texture = new Texture();
        texture.texNum = texNum;
        texture.texId = texture_const;
        texture.uniformName = "oTexture";

        // Texture does not override equals, so contains compares identity and a new instance is
        // always added.
        if (!mTextureArray.contains(texture)) {
            mTextureArray.add(texture);
            int mGLTextureID = mTexturesIds[texNum];
            texture.toString();
        }

        // Check for link errors
        final int[] linkStatus = new int[1];
        // A failed link is only logged; the program id is still used for drawing.
        GLES20.glGetProgramiv(mCameraShaderProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("filtercameraTAG", "Error while linking program:\n" + GLES20.glGetProgramInfoLog(mCameraShaderProgram));
        }
        // The camera opens only once GL setup is done and only when no device is open. The
        // fragment's open/close lock is taken with a 2.5 s timeout, the id comes from the
        // preference listprefCamera (default "0"), and parseInt rejects non-numeric ids through
        // the catch, which releases the lock. Without camera permission the lock is released at
        // once. After openCamera is called, this method keeps the lock held.
        if (mOnRendererReadyListener != null) {
            VideoFragment fragment = (VideoFragment) mOnRendererReadyListener;
            // Open the camera once the GL side is ready, unless it is already open
            if (fragment.mCameraDevice == null || !fragment.mCameraIsOpen) {
                CameraManager manager = (CameraManager) fragment.mContext.getSystemService(Context.CAMERA_SERVICE);
                boolean locked = false;
                try {
                    if (!fragment.mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    }
                    locked = true;
                    if (fragment.mSharedPreferences == null) {
                        fragment.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.mContext);
                    }
                    String cameraId = fragment.mSharedPreferences.getString("listprefCamera", "0");
                    Integer.parseInt(cameraId);
                    if (ContextCompat.checkSelfPermission(fragment.mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        manager.openCamera(cameraId, fragment.mStateCallback, fragment.mBackgroundHandler);
                    } else {
                        fragment.mCameraOpenCloseLock.release();
                        locked = false;
                    }
                } catch (Exception e) {
                    if (locked) {
                        fragment.mCameraOpenCloseLock.release();
                    }
                    Log.e("filtercameraTAG", e.toString());
                }
            }
        }
    }







    @Override
    public void onPreDrawFrame() {
        if (mSurfaceTexture != null) {
            // Camera
            if (!mFrameAvailableRegistered) {
                mSurfaceTexture.setOnFrameAvailableListener(this);
                mFrameAvailableRegistered = true;
            }
        } else {
            if (mVideoFragment.mSurfaceTexture != null) {
                mSurfaceTexture = mVideoFragment.mSurfaceTexture;
            } else {
                mVideoFragment.mPreviewTexture = (mTexturesIds != null && mTexturesIds.length > 0 ? mTexturesIds[0] : -1);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            mNeedsRefreshCount++;
        }
        if (mSurfaceTexture == null && mVideoFragment.mSurfaceTexture != null) {
            mSurfaceTexture = mVideoFragment.mSurfaceTexture;
        }
    }

    @Override
    public void onSurfaceCreated() {
        GLES20.glDeleteTextures(16, mTexturesIds, 0);
        GLES20.glDeleteProgram(mCameraShaderProgram);
        mTextureArray = new ArrayList<>();

        initGLComponents();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mViewportHeight = height;
        mViewportWidth = width;
        // Float division: a height of 0 gives Infinity (NaN for 0 by 0) rather than an exception.
        mAspectRatio = (width * 1.0f) / height;
    }
    @Override
    public void onDrawFrame() {



        // The flag is cleared before rebuilding, so a request made during the rebuild triggers
        // another rebuild on the next frame.
        if (isChangeShaderRequested) {
            isChangeShaderRequested = false;
            GLES20.glDeleteTextures(16, mTexturesIds, 0);
            GLES20.glDeleteProgram(mCameraShaderProgram);
            mTextureArray = new ArrayList<>();
            initGLComponents();
        }

        Matrix.orthoM(mOrthoMatrix, 0, -mAspectRatio, mAspectRatio, -1.0f, 1.0f, -1.0f, 1.0f);

        int degrees = 0;



        // Maps rotate to a quad rotation: 90 → 0, 270 → 180, 180 and 0 → 270; any other value
        // keeps 0.
        switch (rotate)
        {
            case 90:
                degrees = 0;
                break;
            case 270:
                degrees = 180;
                break;
            case 180:
                degrees = 270;
                break;
            case 0:
                degrees = 270;
                break;
        }

        // The axis (0, 0, -1) turns the quad clockwise as seen on screen by the given degrees.
        Matrix.setRotateM(mOrthoMatrix, 0, degrees, 0, 0, -1);

        // A frame with no camera image pending keeps the last camera transform.
        rotationCounter++;


        // Update camera texture if needed
        if (mNeedsRefreshCount > 0) {
            // n is a snapshot, so frames signalled during the loop wait for the next draw; each
            // pass latches an image and refreshes the transform matrix.
            for (int i = 0, n = mNeedsRefreshCount; i < n; i++) {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mCameraTransformMatrix);
                synchronized (this) {
                    mNeedsRefreshCount--;
                }
            }
        }

        GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
        GLES20.glClearColor(0.329412f, 0.329412f, 0.329412f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);



        // ----------------- Fill other shader vars -----------------

        GLES20.glUseProgram(mCameraShaderProgram);

        // Looked up every frame; a name the shader lacks returns -1, and GL ignores glUniform
        // calls on location -1.
        int camTextureVar = GLES20.glGetUniformLocation(mCameraShaderProgram, "camTexture");
        int camTextureTransformVar = GLES20.glGetUniformLocation(mCameraShaderProgram, "camTextureTransform");
        int pMatrixVar = GLES20.glGetUniformLocation(mCameraShaderProgram, "uPMatrix");
        textureCoordinateHandle = GLES20.glGetAttribLocation(mCameraShaderProgram, "camTexCoordinate");
        locationHandle = GLES20.glGetUniformLocation(mCameraShaderProgram, "oTexture");

        // Load Vertex id
        positionHandle = GLES20.glGetAttribLocation(mCameraShaderProgram, "position");
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride 8 = 2 floats * 4 bytes per vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);


        // The camera sampler reads unit 0, where the external texture is rebound each frame.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexturesIds[0]);
        GLES20.glUniform1i(camTextureVar, 0);

        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);


        GLES20.glUniformMatrix4fv(camTextureTransformVar, 1, false, mCameraTransformMatrix, 0);
        GLES20.glUniformMatrix4fv(pMatrixVar, 1, false, mOrthoMatrix, 0);

        int iLocOffsetR = GLES20.glGetUniformLocation(mCameraShaderProgram, "offsetR");
        int iLocOffsetG = GLES20.glGetUniformLocation(mCameraShaderProgram, "offsetG");
        int iLocOffsetB = GLES20.glGetUniformLocation(mCameraShaderProgram, "offsetB");
        int iLocImageWidthFactor = GLES20.glGetUniformLocation(mCameraShaderProgram, "imageWidthFactor");
        int iLocImageHeightFactor = GLES20.glGetUniformLocation(mCameraShaderProgram, "imageHeightFactor");
        GLES20.glGetUniformLocation(mCameraShaderProgram, "oTexture");

        GLES20.glUniform1f(iLocOffsetR, offsetR);
        GLES20.glUniform1f(iLocOffsetG, offsetG);
        GLES20.glUniform1f(iLocOffsetB, offsetB);
        GLES20.glUniform1f(iLocImageWidthFactor, imageWidthFactor);
        GLES20.glUniform1f(iLocImageHeightFactor, imageHeightFactor);

        int locx = GLES20.glGetUniformLocation(mCameraShaderProgram, "posx");
        int locy = GLES20.glGetUniformLocation(mCameraShaderProgram, "posy");
        GLES20.glUniform1f(locx, posX);
        GLES20.glUniform1f(locy, posY);


        // Rebinds each overlay on its unit and points its sampler at that unit; for slot 1 that
        // means GL_TEXTURE1 and sampler value 1.
        for (int i = 0; i < mTextureArray.size(); i++) {
            Texture texture = mTextureArray.get(i);
            int texture_location_id = GLES20.glGetUniformLocation(mCameraShaderProgram, texture.uniformName);

            GLES20.glActiveTexture(texture.texId);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexturesIds[texture.texNum]);
            GLES20.glUniform1i(texture_location_id, texture.texNum);
        }

        // The overlay texture uploaded by onDrawBitmap later in this frame is sampled by the next
        // frame's draw call.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);


        // Filters 27 and 15 read frames back periodically and update the overlay; 9, 8, 7, 19 and
        // 11 only update the overlay; other values do neither. For 27 and 15 the counter advances
        // twice per frame, here and in onDrawBitmap.
        switch (selectedFilter)


        {
            case 27:
            case 15:
                // Post-increment: readback happens when the value before the increment is a
                // multiple of 10, so counter = 0, 10, 20 and so on.
                if (counter++ % 10 == 0) {
                    SystemClock.elapsedRealtime();

                    // rotate 0 or 180 reads 1920 by 1080, other values 1080 by 1920; both are
                    // 2,073,600 pixels, so the single buffer size fits either.
                    final int w = (rotate == 0 || rotate == 180) ? 1920 : 1080;
                    final int h = (rotate == 0 || rotate == 180) ? 1080 : 1920;

                    if (mPixelBuf == null) {
                        mPixelBuf = ByteBuffer.allocateDirect(w * h * 4);
                        mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);
                    }
                    mPixelBuf.rewind();
                    // glReadPixels fills rows from the bottom of the framebuffer upward, and they
                    // are copied into the bitmap in that order.
                    GLES20.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, mPixelBuf);
                    // Copy the frame into a bitmap
                    final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    mPixelBuf.rewind();
                    // ARGB_8888 bitmaps store bytes as R, G, B, A, so the RGBA readback copies
                    // without conversion.
                    bmp.copyPixelsFromBuffer(mPixelBuf);

                    if (onVideoRendererListener != null) {
                        VideoFragment fragment = mVideoFragment;
                        // Hand the frame to motion processing unless it is still busy
                        if (fragment.blockRearCache.compareAndSet(false, true)) {
                            Handler mBackgroundRearHandler = fragment.mBackgroundRearHandler;
                            if (mBackgroundRearHandler != null) {
                                mBackgroundRearHandler.post(fragment.new MotionProcessNew(bmp));
                            }
                        } else {
                            bmp.recycle();
                        }
                    }



                }
                // Only uploads the overlay and sets its sampler; it draws nothing itself.
                onDrawBitmap();
                break;

            case 9:
            case 8:
            case 7:
            case 19:
            case 11:


                onDrawBitmap();
        }
        // This one-shot capture reads the same rotation-dependent size as above, which fits the
        // 1920*1080*4 buffer.
        if (waitingForFrame) {
            // Cleared first so one request yields exactly one capture.
            waitingForFrame = false;

            SystemClock.elapsedRealtime();


            if (mPixelBuf == null) {
                mPixelBuf = ByteBuffer.allocateDirect(1920 * 1080 * 4);
                mPixelBuf.order(ByteOrder.LITTLE_ENDIAN);
            }

            mPixelBuf.rewind();

            final int w = (rotate == 0 || rotate == 180) ? 1920 : 1080;
            final int h = (rotate == 0 || rotate == 180) ? 1080 : 1920;
            GLES20.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, mPixelBuf);
            // Copy the frame into a bitmap
            final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mPixelBuf.rewind();
            bmp.copyPixelsFromBuffer(mPixelBuf);

            if (onVideoRendererListener != null) {
                VideoFragment fragment = mVideoFragment;
                Handler mBackgroundRearHandler = fragment.mBackgroundRearHandler;
                // Unlike motion frames, captures pass through no busy flag and are posted whenever
                // the handler exists.
                if (mBackgroundRearHandler != null) {mBackgroundRearHandler.post(fragment.new CaptureProcess(bmp));}
            }

        }
        // Disabling both arrays leaves the attribute state clean for other drawing on this
        // context.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);

    }

    /**
     * Uploads the overlay into texture name 1 on unit 3 and points the oTexture sampler at unit 3;
     * locationHandle must already have been looked up by onDrawFrame.
     */
    public void onDrawBitmap() {
        if(bmpChanged==null)
            bmpChanged = new AtomicBoolean(false);




        if (!IsBitmapExternal) {
            // The timestamp bitmap is rebuilt only when counter is at or one past a multiple of
            // 40. Between rebuilds the previous bmw is uploaded again.
            if (counter++ % 40 < 2) {
                int color = Color.argb(200, 255, 255, 0);
                SimpleDateFormat df = new SimpleDateFormat("HH-mm-ss", Locale.US);
                String date = df.format(new Date());
                // Leading spaces shift the time text right inside the bitmap.
                date = "              "+date;

                float font_size=24;
                // The date format has no newline, so lines always holds one entry and the loop
                // below draws one line.
                String[] lines = date.split("\n");



                // The paint and baseline are built once and reused by later rebuilds.
                if (paint == null) {
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextSize(font_size);
                    paint.setFakeBoldText(true);
                    paint.setColor(color);
                    paint.setTextAlign(Paint.Align.LEFT);
                    baseline = -paint.ascent(); // ascent() is negative
                    float width = paint.measureText(lines[0]);
                    float height = baseline + paint.descent();
                }



                // A fresh 500 by 500 bitmap per rebuild; the text is centred for rotation around
                // (250, 250).
                Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                int x = canvas.getWidth()/2;
                int y = canvas.getHeight()/2;


                // 90 becomes 270 and 270 becomes 450, which % 360 turns into 90; 0 and 180 pass
                // through unchanged.
                int rotation = rotate;
                if (rotation == 90 || rotation == 270) {
                    rotation = rotate + 180;
                }

                canvas.rotate(rotation%360, x, y);

                for (int i = 0; i < lines.length; i++) {
                    // For the single line (i = 0) the baseline sits at y = 500 - baseline, so the
                    // glyph descent can reach the bitmap's bottom edge.
                    canvas.drawText(lines[i], 200, 500 - (1.3f * font_size * i + baseline), paint);
                }

                bmw = bitmap;
            }
        }

        // Texture name 1 is also bound on unit 1 by onDrawFrame, so this upload changes what
        // either unit samples.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        if (mTexturesIds.length > 0)
            GLES20.glBindTexture(GLES10.GL_TEXTURE_2D, mTexturesIds[1]);

        if (bmw!= null && !bmw.isRecycled()
        )
            if (!IsBitmapExternal) {
                // texImage2D reallocates the texture storage at the bitmap's size on every call.
                GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmw, 0);
            } else {
                GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmw, 0);

            }

        // The program is still in use from onDrawFrame, so this sets the oTexture sampler.
        GLES20.glUniform1i(locationHandle, 3);

    }

    @Override
    public void onSurfaceDestroyed() {
        GLES20.glDeleteTextures(16, mTexturesIds, 0);
        GLES20.glDeleteProgram(mCameraShaderProgram);
    }

    /**
     * One record per overlay slot: the slot index, its unit enum and the sampler uniform name,
     * read back in onDrawFrame's binding loop.
     */
    public final class Texture {
        public int texNum, texId;
        public String uniformName;

        @Override
        public String toString() {
            return "[Texture] num: " + texNum + " id: " + texId + ", uniformName: " + uniformName;
        }
    }

}
