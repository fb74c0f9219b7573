/*
 * Runs a camera2 preview into an OpenGL renderer and draws face props over it. StartPreview opens
 * a capture session that feeds a SurfaceTexture owned by the VideoRenderer. For filter 11 on API
 * 28 and up, it also feeds a JPEG ImageReader whose frames are decoded on a rear handler thread
 * and passed to the renderer through SetBitmap. Face overlays come from an OpenCV cascade in
 * processOpenCV or from ML Kit contours via runFaceContourDetection; either way a prop is drawn
 * onto a transparent 1920x1080 bitmap sent to SetBitmap. The image listener only decodes a frame
 * when it can flip blockRearCache from false to true, and the listener and the face paths each set
 * it back to false when they finish. CaptureProcess saves a bitmap to MediaStore, and CloseCamera
 * tears down the session, device, reader, rear thread and detector in that order.
 */
package com.selvitro.shadercam.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.shadercam.RecordableSurface.RecordableSurfaceView;
import com.selvitro.shadercam.gl.VideoRenderer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfRect;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.HOGDescriptor;

public final class VideoFragment implements VideoRenderer.OnRendererReadyListener {
    public static VideoFragment __instance;
    public SharedPreferences mSharedPreferences = null;

    /**
     * True when the configured camera faces back; ConfigureBuilder sets it, and it decides whether
     * processOpenCV or MotionProcessNew applies the 180-degree rotation.
     */
    public boolean isCameraMajor=true;
    /**
     * Single permit. CloseCamera holds it while closing the device, and mStateCallback releases
     * permits in onOpened and on disconnect or error.
     */
    public final Semaphore mCameraOpenCloseLock = new Semaphore(1);

    public CameraCaptureSession mPreviewSession;
    public CameraDevice mCameraDevice;
    public CameraCharacteristics characteristics = null;

    public HandlerThread mBackgroundThread = null;
    public ImageReader mImageMotionRearReader;
    public HandlerThread mBackgroundRearHandlerThread = null;
    public Handler mBackgroundRearHandler;
    /**
     * Gate shared by the rear image listener and the face paths; it is true while one frame is
     * being handled.
     */
    public AtomicBoolean blockRearCache;

    public RecordableSurfaceView mRecordableSurfaceView;

    public boolean mCameraIsOpen = false;
    public Context mContext = null;

    public VideoRenderer mVideoRenderer;
    public SurfaceTexture mSurfaceTexture;
    /**
     * GL texture name that the SurfaceTexture is bound to; StartPreview treats -1 as not chosen
     * yet.
     */
    public int mPreviewTexture;

    public Handler mBackgroundHandler;
    public CaptureRequest.Builder mPreviewBuilder;

    public VideoFragment()
    {
        // initDebug loads the native OpenCV library that the Mat, Imgproc and CascadeClassifier
        // calls in this class rely on; a failure is logged here.
        if (!OpenCVLoader.initDebug()) {
            if (mSharedPreferences != null)
                mSharedPreferences.edit().putBoolean("chkopencvenabled", false).apply();
            android.util.Log.e("OpenCV", "Unable to load OpenCV!");
        }
    }

    /**
     * Stops the repeating request and closes the session before the device. Then it closes the
     * rear reader before quitting the thread that delivers its images, and the face detector.
     * Each step has its own catch, so one failure does not skip the rest.
     */
    public final void CloseCamera() {
        Semaphore mCameraOpenCloseLock=this.mCameraOpenCloseLock;
        try {

            if (null != this.mPreviewSession) {
                this.mPreviewSession.stopRepeating();
                this.mPreviewSession.close();
                this.mPreviewSession = null;
            }
        } catch (Exception e2) {
            Log.e("filtercameraTAG", e2.toString());
        }
        try {
            // Taking the single permit makes the device close wait while another thread holds it;
            // the finally gives the permit back.
            mCameraOpenCloseLock.acquire();
            if (mCameraDevice!= null) {
                mCameraDevice.close();
                mCameraDevice=null;
                mCameraIsOpen =false;
            }
        } catch (Exception e4) {
            Log.e("filtercameraTAG", "Failed to stop repeaing preview request"+e4.toString());
        } finally {
            mCameraOpenCloseLock.release();
        }


        try {
            if(mImageMotionRearReader != null) {
                mImageMotionRearReader.close();
                mImageMotionRearReader = null;
            }
        } catch (Exception e) {
            Log.e("filtercameraTAG", "VideoFragment::" + e.toString());
        }
        // The reader is closed first so it stops delivering images to the rear handler before that
        // thread's looper quits.
        if (this.mBackgroundRearHandlerThread != null) {
            try {
                this.mBackgroundRearHandlerThread.quit();
                this.mBackgroundRearHandlerThread = null;
                this.mBackgroundRearHandler = null;
            } catch (Exception e) {
                Log.e("filtercameraTAG", e.toString());
            }
        }

        // runFaceContourDetection creates the detector lazily, so clearing it here lets the next
        // session build a new client.
        if (mFaceDetector != null) {
            mFaceDetector.close();
            mFaceDetector = null;
        }
        this.mCameraIsOpen =false;
    }

    /**
     * Sets autofocus, auto-exposure and auto white balance on the builder from the modes listed in
     * characteristics, and records whether that camera faces back. characteristics must already be
     * set, as StartPreview does before any session callback calls this. The settings only affect
     * requests built afterward.
     */
    @SuppressWarnings("ResourceType")
    public final void ConfigureBuilder(CaptureRequest.Builder requestBuilder) {
        // Prefers continuous-video AF, then AUTO, then OFF, depending on what the camera
        // lists.
        if (contains(this.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else if (contains(this.characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), CaptureRequest.CONTROL_AF_MODE_AUTO)) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            Log.e("filtercameraTAG", "VideoFragement::NoAutofocus");
        }
        // Sets AE on the mPreviewBuilder field rather than the parameter; both callers pass that
        // same builder, so the setting lands on the request being built.
        mPreviewBuilder.set(CaptureRequest.CONTROL_AE_MODE,CaptureRequest.CONTROL_AE_MODE_ON);

        // When AUTO is not listed, AWB keeps the value that the record template gave the builder.
        if (contains(this.characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES), CaptureRequest.CONTROL_AWB_MODE_AUTO)) {
            requestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
        }
        float zoomFactor=1;
        if (1.0>zoomFactor) {
            float maxzoom = -1f;
            float myZoomLevel;
            Rect zoomRect = null;
            try {
                maxzoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            } catch (Exception e) {
                Log.e("filtercameraTAG","Error during camera init");
                maxzoom = -1f;
            }
            myZoomLevel = maxzoom * 1.0f / 800f;
            if (myZoomLevel > maxzoom)
                myZoomLevel = maxzoom;
            try {
                zoomRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                if ( myZoomLevel <= 1.0f) {
                } else {
                    float fullLength = 1f / myZoomLevel;

                    int minW = (zoomRect.width() - Math.round(zoomRect.width() * fullLength)) / 2;
                    int minH = (zoomRect.height() - Math.round(zoomRect.height() * fullLength)) / 2;

                    zoomRect = new Rect(minW, minH,
                            zoomRect.width() - minW,
                            zoomRect.height() - minH);

                }
            } catch (Exception e) {
                Log.e("filtercameraTAG","Error during camera init");
                zoomRect = null;
            }



            if (zoomRect !=null) {
                try {
                    // Set the crop region to the newly created crop rectangle
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                } catch (Exception e) {
                    Log.e("filtercameraTAG", "Error updating zoom: " + e.toString());
                }
            }
        }
        CameraCharacteristics cc=characteristics;
        int lensfacing=0;
        mSharedPreferences.getString("listprefCamera", "0");
        try {
            // LENS_FACING is boxed. Any failure reading or unboxing it is logged and leaves
            // isCameraMajor unchanged.
            lensfacing= cc.get(CameraCharacteristics.LENS_FACING);
            if (lensfacing==CameraCharacteristics.LENS_FACING_BACK)
                isCameraMajor=true;
            else
                isCameraMajor=false;
        } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
        }
    }

    /**
     * Linear scan of a mode list as returned by CameraCharacteristics. A null list, which get
     * returns for an absent key, counts as not supported.
     */
    public static boolean contains(int[] modes, int mode) {
        if (modes == null) {
            return false;
        }
        for (int i : modes) {
            if (i == mode) {
                return true;
            }
        }
        return false;
    }



    public boolean IsInit = false;


    /**
     * elapsedRealtime of the last accepted Waiting failure, used to throttle those failures to one
     * per 1500 ms.
     */
    public long mLastToastMeVeryFast = 0;

    /**
     * Keeps the sizes whose width/height ratio matches the view's height/width within 0.001, then
     * picks the one whose width is closest to the view width. If none match, it takes the closest
     * width regardless of ratio, and it returns null only for an empty array. Example: a 1080x1920
     * view gives a target of 1.7778. Of 640x480, 1280x720 and 1920x1080, the first fails the ratio
     * test, and 1280x720 wins with a width gap of 200 against 840.
     */
    public static Size getOptimalPreviewSize(int textureViewWidth, int textureViewHeight, Size[] supportedPreviewSizes) {
        Size optimal = null;
        double minDiff = Float.MAX_VALUE;
        // The view's height over width is compared with each size's width over height, so a
        // portrait view matches a landscape size of the same shape.
        double targetRatio = ((double) textureViewHeight) / ((double) textureViewWidth);
        List<Size> orderedCameraPictureSizes = Arrays.asList(supportedPreviewSizes);
        // Arrays.asList is backed by the array, so this sort also reorders the caller's array.
        // Ascending area together with the strict < below means that when two sizes tie on width
        // gap, the smaller one is kept.
        Collections.sort(orderedCameraPictureSizes, new CompareSizesByArea());
        for (Size s : orderedCameraPictureSizes) {
            if (Math.abs(((double) s.getWidth()) / s.getHeight() - targetRatio) > 0.001) continue;
            if (Math.abs(s.getWidth() - textureViewWidth) < minDiff) {
                optimal = s;
                minDiff = Math.abs(s.getWidth() - textureViewWidth);
            }
        }

        if (optimal == null) {
            minDiff = Float.MAX_VALUE;
            for (Size s : orderedCameraPictureSizes) {
                if (Math.abs(s.getWidth() - textureViewWidth) < minDiff) {
                    optimal = s;
                    minDiff = Math.abs(s.getWidth() - textureViewWidth);
                }
            }
        }
        return optimal;
    }

    /**
     * Returns a new bitmap mirrored top to bottom around its center, with filtering on.
     */
    public static Bitmap FlipBitmap(Bitmap source) {
        Matrix m = new Matrix();
        m.postScale(1, -1, source.getWidth() / 2f, source.getHeight() / 2f);
        Bitmap bmpFlipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        return bmpFlipped;
    }


    public static final class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // Areas are multiplied as long so large sizes cannot overflow int before the
            // subtraction; signum reduces the difference to -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }

    }



    /**
     * Builds the record-template request and the capture session for the current mCameraDevice,
     * and does nothing when no device is open. It binds a new SurfaceTexture to the renderer's
     * texture, sizes its buffers with getOptimalPreviewSize and stores the view-to-preview aspect
     * ratio on the renderer. The repeating request only starts from the session's onConfigured,
     * after ConfigureBuilder. An exception before that point is logged and leaves no session.
     */
    public final void StartPreview() {
        String physicalCameraIdTele="0";
        String physicalCameraIdWide="1";
        if (null == this.mCameraDevice) {
            return;
        }
        try {
            Set<String> physicalCameras=null;
            {
                // An earlier session is closed before a new one is created on the same device.
                if (this.mPreviewSession != null) {
                    this.mPreviewSession.close();
                    this.mPreviewSession = null;
                }
            }
            this.mPreviewBuilder = this.mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            List<Surface> surfaces = new ArrayList<>();
            // When no texture is chosen yet, the renderer's first generated texture id is taken if
            // one exists.
            if (this.mPreviewTexture == -1) {
                this.mPreviewTexture = (mVideoRenderer.mTexturesIds != null && mVideoRenderer.mTexturesIds.length > 0) ? mVideoRenderer.mTexturesIds[0] : -1;
            }
            // A fresh SurfaceTexture is made on each call. The renderer gets the same instance and
            // is its frame listener, so each new camera frame reaches the renderer.
            mSurfaceTexture = new SurfaceTexture(this.mPreviewTexture);
            mVideoRenderer.mSurfaceTexture = mSurfaceTexture;
            mSurfaceTexture.setOnFrameAvailableListener(mVideoRenderer);
            Size optimalPreviewSize;

            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

            String mCameraId = "0";
            // Preferences are loaded lazily here because the constructor has no context to load
            // them from.
            if (mSharedPreferences==null){
                mSharedPreferences= PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            mCameraId=mSharedPreferences.getString("listprefCamera","0");
            // Throws when the stored camera id is not numeric
            Integer.parseInt(mCameraId);
            this.characteristics = cameraManager.getCameraCharacteristics(mCameraId);

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P ) {

                // On a logical multi-camera, the first two ids the set's iterator yields become
                // the tele and wide ids. characteristics then switches to the first one's, which
                // sizes the preview below and which ConfigureBuilder later reads. With at most one
                // physical id, physicalCameras stays null and the logical camera's characteristics
                // stay in use.
                if (characteristics.getPhysicalCameraIds().size()>1) {
                    physicalCameras = characteristics.getPhysicalCameraIds();
                    Iterator<String> iterator = physicalCameras.iterator();
                    physicalCameraIdTele=iterator.next();
                    physicalCameraIdWide=iterator.next();
                    characteristics = cameraManager.getCameraCharacteristics(physicalCameraIdTele);
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizes=map.getOutputSizes(SurfaceTexture.class);
                optimalPreviewSize=getOptimalPreviewSize(mRecordableSurfaceView.getWidth(), mRecordableSurfaceView.getHeight(), sizes);
                this.mSurfaceTexture.setDefaultBufferSize(optimalPreviewSize.getWidth(), optimalPreviewSize.getHeight());
                // Divides the view's width/height by the preview's height/width. Example: a
                // 1080x1920 view gives 0.5625, and a 1280x720 preview also gives 0.5625, so the
                // renderer gets 1.0.
                float sx = 1f * mRecordableSurfaceView.getWidth() / mRecordableSurfaceView.getHeight();
                float sy = (1f * optimalPreviewSize.getHeight() / optimalPreviewSize.getWidth());
                float aspectRatio = sx / sy;
                mVideoRenderer.mAspectRatio = aspectRatio;
                Surface surface = new Surface(this.mSurfaceTexture);
                List<OutputConfiguration> outputConfigs = new ArrayList<>(2);
                final OutputConfiguration myconfig = new OutputConfiguration(surface);
                // For filter 11, the preview output is bound to the first physical camera when one
                // was found. Otherwise a toast reports it and the preview stays on the logical
                // camera.
                if  (mSelectedFilter==11) {
                    if (physicalCameras != null) {
                        myconfig.setPhysicalCameraId(physicalCameraIdTele);
                    } else {
                        try {
                            Toast.makeText(mContext, "No Wide camera found", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }
                }
                outputConfigs.add(myconfig);

                // Every target added to mPreviewBuilder receives each frame of the repeating
                // request, so the preview surface and, for filter 11, the rear reader are fed
                // together.
                this.mPreviewBuilder.addTarget(surface);
                // Creates the rear handler thread and the rear cache flag, if they do not exist
                // yet; the rear reader below delivers its images on that thread.
                SetupCatCamera();
                {
                    if (mSelectedFilter==11) {
                        blockRearCache = new AtomicBoolean(false);
                        // JPEG, the one format whose bytes the listener can decode (a PRIVATE
                        // image has no planes).
                        mImageMotionRearReader = ImageReader.newInstance(1920, 1080,
                                ImageFormat.JPEG, 2);
                        // Two buffers let acquireLatestImage in the listener drop a stale frame.
                        // The listener runs on the rear handler thread, not on the thread calling
                        // StartPreview.
                        mImageMotionRearReader.setOnImageAvailableListener(mOnGetRearPreviewFilterListener, this.mBackgroundRearHandler);
                        final OutputConfiguration myconfig2 = new OutputConfiguration(mImageMotionRearReader.getSurface());
                        if (physicalCameras != null) {
                            // The reader's stream is bound to the second physical camera, so the
                            // preview and the reader take frames from different lenses.
                            myconfig2.setPhysicalCameraId(physicalCameraIdWide);
                        }
                        outputConfigs.add(myconfig2);
                        this.mPreviewBuilder.addTarget(mImageMotionRearReader.getSurface());
                    }
                }
                // No handler is passed, so the session callback runs on the calling thread's
                // looper; the pre-API-28 branch uses mBackgroundHandler instead.
                mCameraDevice.createCaptureSessionByOutputConfigurations(outputConfigs, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession session) {
                        VideoFragment.this.mPreviewSession = session;
                        if (null == mCameraDevice) {
                            Log.e("filtercameraTAG","updatePreview::mCameraDevice is NULL");

                        } else {
                            try {
                                // ConfigureBuilder runs before build() because a built request
                                // keeps the settings the builder had at that moment.
                                ConfigureBuilder(mPreviewBuilder);
                                mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                                mSurfaceTexture.setOnFrameAvailableListener(mVideoRenderer);
                            } catch (Exception e2) {
                                Log.e("filtercameraTAG", e2.toString());
                            }
                        }
                    }

                    @Override
                    public void onReady(@NonNull CameraCaptureSession session) {
                        super.onReady(session);
                    }
                    @Override
                    public void onConfigureFailed(CameraCaptureSession session) {
                        Log.e("filtercameraTAG", "config failed: ");
                    }
                }, null);
            }
            else {
                // Before API 28 there are no physical camera ids or output configurations, so only
                // the preview surface goes into a plain session handled by
                // mCaptureSessionStateCallback. The size and aspect-ratio steps are the same as in
                // the branch above.
                StreamConfigurationMap areaMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizes=areaMap.getOutputSizes(SurfaceTexture.class);
                optimalPreviewSize=getOptimalPreviewSize(mRecordableSurfaceView.getWidth(), mRecordableSurfaceView.getHeight(), sizes);
                this.mSurfaceTexture.setDefaultBufferSize(optimalPreviewSize.getWidth(), optimalPreviewSize.getHeight());
                float sx = 1f * mRecordableSurfaceView.getWidth() / mRecordableSurfaceView.getHeight();
                float sy = (1f * optimalPreviewSize.getHeight() / optimalPreviewSize.getWidth());
                float aspectRatio = sx / sy;
                mVideoRenderer.mAspectRatio = aspectRatio;
                Surface surface = new Surface(this.mSurfaceTexture);
                surfaces.add(surface);
                this.mPreviewBuilder.addTarget(surface);
                this.mCameraDevice.createCaptureSession(surfaces, this.mCaptureSessionStateCallback, this.mBackgroundHandler);}
            } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
        }
    }

    /**
     * The rear thread and the gate are created only once and last until CloseCamera drops the
     * thread. The renderer's listener is replaced by a new empty instance on every call.
     */
    public final void SetupCatCamera() {
        if (this.mBackgroundRearHandlerThread == null) {
            // On API 28 and up, the thread gets foreground priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.mBackgroundRearHandlerThread = new HandlerThread("FilterRearServiceThread", android.os.Process.THREAD_PRIORITY_FOREGROUND);
            } else {
                this.mBackgroundRearHandlerThread = new HandlerThread("FilterRearServiceThread");
            }
            this.mBackgroundRearHandlerThread.start();
            this.mBackgroundRearHandler = new Handler(this.mBackgroundRearHandlerThread.getLooper());
        }
        if (this.blockRearCache == null) {
            this.blockRearCache = new AtomicBoolean(false);
        }
        mVideoRenderer.onVideoRendererListener = new VideoRenderer.OnVideoRendererListener() {
        };
    }

    /**
     * Session callback for the pre-API-28 path. onConfigured stores the session and starts the
     * repeating request the same way the inline callback in StartPreview does; a failed
     * configuration is only logged.
     */
    public final CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onClosed(CameraCaptureSession session) {
            super.onClosed(session);
            Log.e("filtercameraTAG", "onClosed: " + session);

        }

        @Override
        public void onConfigured(CameraCaptureSession session) {
            mPreviewSession = session;
            if (mCameraDevice == null) {
                Log.e("filtercameraTAG","updatePreview::mCameraDevice is NULL");
            } else {
                try {
                    ConfigureBuilder(mPreviewBuilder);
                    mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);
                    mSurfaceTexture.setOnFrameAvailableListener(mVideoRenderer);

                } catch (Exception e2) {
                    Log.e("filtercameraTAG", e2.toString());
                }
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e("filtercameraTAG", "config failed: " + session);
        }

    };

    /**
     * onOpened stores the device and starts the preview. Disconnect and error both close the given
     * device and clear mCameraDevice and mCameraIsOpen, releasing a permit only when that device
     * is not the stored one.
     */
    public final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            try {
                // A permit goes back to mCameraOpenCloseLock before preview setup begins, so
                // StartPreview runs without it.
                mCameraOpenCloseLock.release();
                mCameraDevice = cameraDevice;
                mCameraIsOpen = true;
                StartPreview();
            } catch (Exception e) {
                Log.e("filtercameraTAG", e.toString());
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Log.e("filtercameraTAG", "VideoFragment::mStateCallback disconnect");
            try {
                if (mCameraDevice != cameraDevice) {
                    mCameraOpenCloseLock.release();
                }
                cameraDevice.close();
                mCameraDevice = null;
                mCameraIsOpen = false;
                Log.e("filtercameraTAG", "DISCONNECTED FROM CAMERA");
            } catch (Exception e) {
                Log.e("filtercameraTAG", e.toString());
            }
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            Log.e("filtercameraTAG", "VideoFragment::mStateCallback onError");
            try {
                if (mCameraDevice != cameraDevice) {
                    mCameraOpenCloseLock.release();
                }
                cameraDevice.close();
                mCameraDevice = null;
                mCameraIsOpen = false;
                Log.e("filtercameraTAG", "CameraDevice.StateCallback onError() " + error);
            } catch (Exception e) {
                Log.e("filtercameraTAG", e.toString());
            }
        }

    };


    /**
     * Takes the newest JPEG from the rear reader, decodes it downsampled and hands it to the
     * renderer. A frame is decoded only if blockRearCache flips from false to true; frames
     * arriving while a decode runs are closed unread.
     */
    public final ImageReader.OnImageAvailableListener mOnGetRearPreviewFilterListener = imageMotionRear -> {
        Image image = null;
        try {
            // acquireLatestImage discards older queued images, so a slow decode skips frames
            // rather than falling behind.
            image = imageMotionRear.acquireLatestImage();
            if (image != null) {
                if (blockRearCache.compareAndSet(false, true)) {
                    try {
                        ByteBuffer sbuffera = image.getPlanes()[0].getBuffer();
                        sbuffera.rewind();
                        // For a JPEG image the first plane holds the compressed bytes, and the
                        // whole buffer capacity is copied after rewinding to its start.
                        int remainingBytes = sbuffera.capacity();
                        byte[] byteStringa = new byte[remainingBytes];
                        sbuffera.get(byteStringa);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
                            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
                        // Example for a 1920x1080 frame: a sample size of 4 decodes it at 480x270.
                        // inScaled with density 1080 and target 1600 then scales that by about
                        // 1.48, to roughly 711x400.
                        options.inSampleSize = 4;
                        options.inDensity = 1080;
                        options.inTargetDensity = 400 * options.inSampleSize;
                        // Kept out of bmpRearCache, the prop bitmap of DrawCatOnFace and
                        // processOpenCV, so a camera frame is never drawn as a prop.
                        mVideoRenderer.SetBitmap(BitmapFactory.decodeByteArray(byteStringa, 0, remainingBytes, options));
                    } catch (Exception e) {
                        Log.e("filtercameraTAG", e.toString());
                    } finally {
                        blockRearCache.set(false);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
        } finally {
            // Closing in finally returns the buffer to the reader; with only two buffers, images
            // left open would stop new frames from arriving.
            if (image != null) {
                image.close();

            }
        }
    };


    /**
     * Draws the selected prop onto a transparent 1920x1080 bitmap, rotated 270 degrees and placed
     * from the ML Kit face box, and sends that bitmap to the renderer.
     */
    public final void DrawCatOnFace(Face face) {
        try {
            int left = (int) face.getBoundingBox().left;
            int top = (int) face.getBoundingBox().top;
            // Prop ids: 15 cat, 16 glass, 17 dog, 18 hat. Assets are loaded when the cache bitmap is
            // null or recycled, or holds another prop than the selected one.
            if (this.bmpRearCache == null || bmpRearCache.isRecycled() || mLoadedProp != mSelectedProp) {
                mLoadedProp = mSelectedProp;
                if (mSelectedProp == 16) {
                    this.bmpRearCache = getBitmapFromAsset(mContext, "glass.bmp");
                } else if (mSelectedProp == 18) {
                    this.bmpRearCache = getBitmapFromAsset(mContext, "hat.bmp");
                } else if (mSelectedProp == 15) {
                    this.bmpRearCache = getBitmapFromAsset(mContext, "cat.bmp");
                } else if (mSelectedProp == 17) {
                    this.bmpRearCache = getBitmapFromAsset(mContext, "dog.bmp");
                }
            }
            // A new transparent overlay is built per call, so props from earlier frames are not
            // kept.
            Bitmap bmp1ate=Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
            bmp1ate.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bmp1ate);
            Paint paint2=new Paint();
            // DST_OVER draws the prop behind what is already on the canvas; on the empty canvas it
            // shows unchanged.
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            Matrix matrix = new Matrix();
            if (mSelectedProp==16) {
                matrix.reset();
                // Moving the bitmap's center to the origin first makes the rotation turn it in
                // place, and the last translate places that center. The box's top feeds x and its
                // left feeds y. Example: top 100 and left 200 put a glass prop's center at (850,
                // 480) and any other prop's at (500, 480).
                matrix.postTranslate(-bmpRearCache.getWidth() / 2, -bmpRearCache.getHeight() / 2);
                matrix.postRotate(270);
                matrix.postTranslate(top + 750, 680 - left);
                canvas.drawBitmap(this.bmpRearCache, matrix, paint2);
            }  else {
                matrix.reset();
                matrix.postTranslate(-bmpRearCache.getWidth() / 2, -bmpRearCache.getHeight() / 2);
                matrix.postRotate(270);
                matrix.postTranslate(top + 400, 680 - left);
                canvas.drawBitmap(this.bmpRearCache, matrix, paint2);
            }
            mVideoRenderer.SetBitmap(bmp1ate);
        } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
        } finally {
            // The gate is reset even when drawing throws.
            this.blockRearCache.set(false);
        }
    }
    public FaceDetector mFaceDetector;
    /**
     * Submits an InputImage to ML Kit and returns at once. Results arrive later in the listeners:
     * success goes to processFaceContourDetectionResult, and failure resets blockRearCache.
     */
    public final void runFaceContourDetection(InputImage image) {
        try {
            FaceDetectorOptions options =
                    new FaceDetectorOptions.Builder()
                            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                            .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                            .build();
            // One detector client, in fast mode with all contours, serves every frame until
            // CloseCamera closes it.
            if (mFaceDetector == null) {
                mFaceDetector = FaceDetection.getClient(options);
            }
            mFaceDetector.process(image)
                    .addOnSuccessListener(
                            new OnSuccessListener<List<Face>>() {
                                @Override
                                public void onSuccess(List<Face> faces) {
                                    processFaceContourDetectionResult(faces);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.e("filtercameraTAG","runFaceContourDetection::onFaiure::"+e.toString());
                                    blockRearCache.set(false);
                                    if (e.toString().contains("Waiting")) {
                                        // Waiting failures are throttled: only one per 1500 ms of
                                        // elapsedRealtime records a new time and posts to the main
                                        // thread.
                                        if (SystemClock.elapsedRealtime() - mLastToastMeVeryFast >= 1500) {
                                            mLastToastMeVeryFast = SystemClock.elapsedRealtime();
                                            try {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                         }
                                                });
                                            } catch (Exception ex) {
                                                Log.e("filtercameraTAG", "MainService::" + ex.toString());
                                            }
                                        }
                                    }

                                }
                            });

        } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
            blockRearCache.set(false);
        }
    }
    /**
     * Scales a bitmap to 640x480 and turns it for ML Kit, returning null when that fails. Example:
     * a 1920x1080 input scales by 1/3 in x and 4/9 in y.
     */
    public static Bitmap getResizedBitmapML(Bitmap bm) {
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            int newWidth = 640;
            int newHeight = 480;

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // A 180-degree turn followed by a horizontal mirror amounts to a vertical flip of the
            // scaled image.
            matrix.postRotate(180);
            matrix.postScale(-1, 1, width / 2f, height / 2f);
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, width, height, matrix, false);
            return resizedBitmap;
        } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
            return null;
        }
    }

    /**
     * Filter ids tested in this class: 11 adds the dual-camera reader, 19 forces detection mode 5
     * and 27 routes detection to ML Kit.
     */
    public int mSelectedFilter=0;
    public int mSelectedProp=0;
    /** The prop that bmpRearCache holds. */
    public int mLoadedProp=0;
    /**
     * Only the first face in the list gets a prop; an empty list just releases the gate.
     */
    private void processFaceContourDetectionResult(List<Face> faces) {

        try {
            if (faces.size() == 0) {
                blockRearCache.set(false);
                return;
            }
            DrawCatOnFace(faces.get(0));
        } catch (Exception ex) {
            Log.e("filtercameraTAG", "processFaceContourDetectionResult::" + ex.toString());
        } finally {
            blockRearCache.set(false);
        }
    }

    /**
     * Opens the asset by name and decodes it. When the asset cannot be opened, the stack trace is
     * printed and the decode gets a null stream, so the result is null.
     */
    public static Bitmap getBitmapFromAsset(Context mContext, String fileNameBMP) {
        String strName=fileNameBMP;
        AssetManager assetManager = mContext.getAssets();
        InputStream istr=null;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public CascadeClassifier cascadeClassifier;
    public HOGDescriptor hog;
    public Mat threshold ;
    public Mat frameDelta ;
    /**
     * Prop bitmap shared by DrawCatOnFace and processOpenCV; each reloads it from the assets when
     * needed.
     */
    public Bitmap bmpRearCache = null;
    /**
     * Scale from the 480x640 detection frame to the 1920x1080 overlay: 480 x 4 = 1920 and 640 x
     * 1.6875 = 1080.
     */
    public final float opencvOverlayh=1.6875f;
    public final float opencvOverlayw=4f;
    /**
     * Smallest face side, in pixels of the 480x640 gray frame, that the cascade reports.
     */
    public final int absoluteFaceSize=45;
    public int opencvdetectionmode=3;
    /**
     * Loads the detector selected by the listOpenCVDetectionMode preference, once per instance.
     * IsInit is set even when loading the cascade fails, so that failure is not retried; a
     * non-numeric preference throws before IsInit is set, so that case repeats on every call. Mode
     * 3 loads the LBP face cascade, mode 2 builds a HOG people detector, and filter 19 forces mode
     * 5.
     */
    public final void Init() {
        if (this.IsInit==true)
            return;
        opencvdetectionmode=Integer.parseInt(mSharedPreferences.getString("listOpenCVDetectionMode","3"));
        if (mSelectedFilter==19)
            opencvdetectionmode=5;
        if (opencvdetectionmode==3){
            try {
                // CascadeClassifier loads from a file path, so the raw resource is first copied
                // into the app's private cascade directory, overwriting any earlier copy.
                InputStream istr = mContext.getResources().openRawResource(R.raw.lbpcascade_frontalface);
                File dirpath = mContext.getDir("cascade", Context.MODE_PRIVATE);
                String str = "lbpcascade_frontalface.xml";
                File file = new File(dirpath, str);
                FileOutputStream fileoutput = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int buffersize;
                while ((buffersize = istr.read(buffer)) != -1) {
                    fileoutput.write(buffer, 0, buffersize);
                }
                istr.close();
                fileoutput.close();
                cascadeClassifier = new CascadeClassifier(file.getAbsolutePath());
            } catch (Exception e4) {
                Log.e("filtercameraTAG", "Error loading cascade", e4);
                // With mode 0 the cascadeClassifier stays null, so processOpenCV finds no faces
                // and draws nothing.
                opencvdetectionmode = 0;
            }
        } else if (opencvdetectionmode==2){
            hog=new  HOGDescriptor();
            hog.setSVMDetector(HOGDescriptor.getDefaultPeopleDetector());
        }
        this.IsInit = true;
        frameDelta = new Mat();
        threshold = new Mat();
    }

    /**
     * Finds faces in one frame and draws the prop over them. Filter 27 hands the bitmap to ML Kit,
     * while other filters run the cascade on the Mat, draw on a 1920x1080 overlay and recycle
     * bmpCapture. The finally resets the gate; for filter 27 that happens as soon as the ML Kit
     * task is submitted, before its result arrives.
     */
    public final void processOpenCV(Bitmap bmpCapture, Mat source) {

        try {
            Init();
            MatOfRect faces = new MatOfRect();
            MatOfDouble mu = new MatOfDouble();
            opencvdetectionmode=3;
            if (mSelectedFilter == 27) {
                try {
                    Bitmap bmp = null;
                    // ML Kit gets a 640-wide bitmap; any other width goes through
                    // getResizedBitmapML, which also flips the image.
                    if (bmpCapture.getWidth() != 640)
                        bmp = getResizedBitmapML(bmpCapture);
                    InputImage image = null;
                    if (bmpCapture.getWidth() != 640)
                        image = InputImage.fromBitmap(bmp, 0);
                    else
                        image = InputImage.fromBitmap(bmpCapture, 0);
                    runFaceContourDetection(image);
                } catch (Exception e7) {
                    Log.e("filtercameraTAG", e7.toString());
                    this.blockRearCache.set(false);
                }
            } else {
                int ResizeX=640;
                int ResizeY=480;
                    // org.opencv.core.Size takes width first, so the Mat becomes 480 wide and 640
                    // tall.
                    Imgproc.resize(source, source, new org.opencv.core.Size(ResizeY, ResizeX));
                // When called from MotionProcessNew, which rotates only frames from a camera that
                // does not face back, each frame gets exactly one 180-degree turn by this point.
                // The flip on both axes below is another 180-degree turn, so detection sees the
                // frame in its original orientation.
                if (isCameraMajor) {
                    Core.rotate(source, source, Core.ROTATE_180);
                }
                    Core.flip(source, source, -1);
                Mat gray = new Mat();
                // bitmapToMat produces RGBA, so RGBA2GRAY matches its channel order.
                Imgproc.cvtColor(source, gray, Imgproc.COLOR_RGBA2GRAY);
                if (this.cascadeClassifier != null) {
                    // Uses a scale step of 1.1, at least 2 neighbours, a minimum of 45x45 and no
                    // upper size bound. Without a classifier, faces stays empty and nothing is
                    // drawn.
                    this.cascadeClassifier.detectMultiScale(gray, faces, 1.1, 2, 2, new org.opencv.core.Size(this.absoluteFaceSize, this.absoluteFaceSize), new org.opencv.core.Size());
                }

                    org.opencv.core.Rect[] facesArray = faces.toArray();
                if (facesArray.length > 0) {
                    if (this.bmpRearCache == null || bmpRearCache.isRecycled() || mLoadedProp != mSelectedProp) {
                        mLoadedProp = mSelectedProp;
                        if (mSelectedProp == 16) {
                            this.bmpRearCache = getBitmapFromAsset(mContext, "glass.bmp");
                        } else if (mSelectedProp == 18) {
                            this.bmpRearCache = getBitmapFromAsset(mContext, "hat.bmp");
                        } else if (mSelectedProp == 15) {
                            this.bmpRearCache = getBitmapFromAsset(mContext, "cat.bmp");
                        } else if (mSelectedProp == 17) {
                            this.bmpRearCache = getBitmapFromAsset(mContext, "dog.bmp");
                        }
                            }
                        Bitmap bmp1ate=Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
                        bmp1ate.eraseColor(Color.TRANSPARENT);
                        Canvas canvas = new Canvas(bmp1ate);
                        Paint paint2=new Paint();
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                        // Unlike the ML Kit path, every detected face gets a prop. Example: a face
                        // at (100, 200) puts a glass prop's corner at (500, 537) and any other
                        // prop's at (600, 337).
                        for (int i = 0; i < facesArray.length; i++) {
                        if (mSelectedProp==16) {
                            canvas.drawBitmap(bmpRearCache,(int)(facesArray[i].x*opencvOverlayw)+100,(int)(facesArray[i].y*opencvOverlayh)+200, paint2);
                        } else {
                            canvas.drawBitmap(bmpRearCache,(int)(facesArray[i].x*opencvOverlayw)+200,(int)(facesArray[i].y*opencvOverlayh), paint2);
                        }

                    }
                        mVideoRenderer.SetBitmap(bmp1ate);
                    }
                // bmpCapture is recycled only on the cascade path. From MotionProcessNew it is a
                // private copy, so the bitmap the runnable was given stays usable.
                bmpCapture.recycle();
            }
        } catch (Exception e) {
            Log.e("filtercameraTAG", e.toString());
        } finally {
            this.blockRearCache.set(false);
        }
    }


    /**
     * Converts one bitmap to a Mat and runs processOpenCV on it, on whatever thread executes the
     * runnable.
     */
    public final class MotionProcessNew implements Runnable {
        public final Bitmap bmp;
        public MotionProcessNew(Bitmap bmpBackground) {
            bmp = bmpBackground;
        }
        public void run() {
            try {
                    Mat source = new Mat();

                    // The mutable ARGB_8888 copy suits bitmapToMat and is the bitmap that
                    // processOpenCV recycles, so bmp itself is left untouched.
                    Bitmap newBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

                Utils.bitmapToMat(newBmp, source);
                if (!isCameraMajor) {
                    Core.rotate(source, source, Core.ROTATE_180);
                }
                    processOpenCV(newBmp, source);


            } catch (Exception e5) {
                Log.e("filtercameraTAG", e5.toString());
            } finally {
                blockRearCache.set(false);
            }
        }

    }

    /**
     * Saves bmp, flipped vertically, as a JPEG in MediaStore's external images collection; on API
     * 29 and up it goes under Pictures/KVRD.
     */
    public final class CaptureProcess implements Runnable {
        public Bitmap bmp;

        public CaptureProcess(Bitmap bmpBackground) {
            bmp = bmpBackground;
        }

        public void run() {

            OutputStream fos=null;
            ContentResolver resolver=null;
            Uri imageUri = null;
            try{
                String relativeLocation;
                relativeLocation=Environment.DIRECTORY_PICTURES+ File.separator+ "KVRD";


                java.util.Date Video_Date = new java.util.Date();
                String az;
                Locale current = Locale.US;
                // Locale.US keeps the time-stamp digits ASCII, and millisecond precision keeps
                // names apart for captures within the same second.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", current);
                az = dateFormatter.format(Video_Date);
                String videoname = "img_";
                videoname+=az;
                // Both branches build the same name: img_, then the time stamp, then .jpg.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q)
                    videoname+=".jpg";
                else
                    videoname="img_"+az+".jpg";
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, videoname);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH exists only from API 29, so older versions set no folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
                }
                resolver = mContext.getContentResolver();
                imageUri = null;
                try {
                    // If the insert throws, imageUri is still null, so the delete is skipped and
                    // the run ends without writing a file.
                    imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
                } catch (Exception e1) {
                    Log.e("filtercameraTAG", e1.toString());
                    try {
                        if (imageUri !=null)
                            resolver.delete(imageUri, null, null);
                    } catch (Exception e) {
                        Log.e("filtercameraTAG", e.toString());
                    }
                    return;
                }

                try {
                    fos=resolver.openOutputStream(imageUri);
                    // bmp is replaced by its flipped copy before compressing at quality 97.
                    bmp=FlipBitmap(bmp);
                    final String videonamefinal=videoname;
                    bmp.compress(Bitmap.CompressFormat.JPEG,  97, fos);
                    fos.flush();
                    fos.close();
                    try {
                        Toast.makeText(mContext, "Captured:"+videonamefinal, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.toString();
                    }
                } catch (Exception e1) {
                    Log.e("filtercameraTAG", e1.toString());
                }
            } catch (Exception e) {
                Log.e("filtercameraTAG", e.toString());
            }
        }



    }


}
