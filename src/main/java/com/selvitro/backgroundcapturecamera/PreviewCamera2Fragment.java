/*
 * Runs a live camera preview on a TextureView and lets the user change zoom, optical zoom ratio,
 * exposure, white balance, color effect and scene mode. Each choice is saved in the default
 * SharedPreferences and written into one shared capture request builder. onResume starts a
 * background handler thread. Once the texture surface exists, InitCameraWithPermission leads to
 * InitCamera, which reads preferences and characteristics, takes the open/close semaphore and
 * opens the device. stateCallback.onOpened then builds the preview request, loads saved settings
 * through SetCameraChars and creates a session; once it is configured, the repeating request runs
 * and previewState becomes Preview. UI handlers edit the builder and resubmit it, mostly only in
 * the Preview state, and onPause closes the camera under the same semaphore before stopping the
 * thread.
 */
package com.selvitro.backgroundcapturecamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.Camera.AutoFitTextureView;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.utils.SettingsUtils;
import com.selvitro.backgroundcapturecamera.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Implements EasyPermissions.PermissionCallbacks so that permission results forwarded from
 * onRequestPermissionsResult arrive at onPermissionsGranted and onPermissionsDenied.
 */
public class PreviewCamera2Fragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * happens in the lifecycle methods instead.
     */
    public PreviewCamera2Fragment() {
    }



    /**
     * Highest digital zoom factor. It is replaced by the truncated GetMaxZoom value in
     * SetCameraChars and in the reset button, and the zoom bar max is maxZoom - 1 because progress
     * 0 stands for X1.
     */
    private int maxZoom = 8;
    /**
     * First SurfaceTexture output size of the current camera, set in InitCamera;
     * configureTransform returns without changing the view while it is still null.
     */
    private Size imageDimension;
    /**
     * Id string read from "listprefCamera"; ChangeCamera overwrites it and InitCamera parses it to
     * an int for the manager calls.
     */
    private String cameraId;
    private CameraDevice cameraDevice;
    /**
     * Characteristics of the camera opened by InitCamera; zoom limits, exposure, autofocus and the
     * three menus all read from it.
     */
    private CameraCharacteristics characteristics;
    /**
     * Session set in onConfigured and closed and cleared in closeCamera; the touch handler,
     * updatePreview and SetCameraChars(true) resubmit the request through it.
     */
    private CameraCaptureSession cameraCaptureSessions;
    /**
     * The one request builder every control writes into. onOpened creates it anew for each opened
     * device, and each change takes effect only when it is rebuilt and passed to
     * setRepeatingRequest.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * One permit guards opening against closing: InitCamera takes it before openCamera,
     * stateCallback gives it back on open, disconnect or error, and closeCamera takes and returns
     * it around the close.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * Handler for repeating request callbacks, bound to mBackgroundThread; both exist only between
     * onResume and onPause.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private SeekBar seekBarZoom;
    private SeekBar seekBarExposure;
    private TextView txtZoomValue;
    private TextView txtExposure;
    private AutoFitTextureView mTextureView;

    private BVRCameraManager mgr;
    private Context mContext;

    private SharedPreferences mSharedPreferences;
    private SettingsUtils utils;

    private Menu mainMenu;
    /**
     * -1 means no physical camera test. InitCamera sets it from "listTestPrefCamera", and onOpened
     * uses the physical stream only when the value is above 0 and IsPhysicalCamera is true.
     */
    private int TestPhysicalWideCamera = -1;
    private boolean IsPhysicalCamera = false;

    /**
     * Current CONTROL_ZOOM_RATIO value, changed by 0.05 per pinch move. It is used only on API 30
     * and higher, where the min and max fields are read from CONTROL_ZOOM_RATIO_RANGE.
     */
    private float zoomLevelOptical = 1f;
    private float maximumZoomLevelOptical;
    private float minimumZoomLevelOptical;
    private final String TAG = "BccTAGPREVIEW";
    private TextView txtZoomOptical = null;
    private TextView txtfov = null;
    private View rootView = null;
    /**
     * Seek bar, menu and reset handlers change the request only while the state is Preview;
     * ReleaseCamera and the reset button set it back to Stopped.
     */
    private enum PreviewState {
        Stopped,
        Starting,
        Preview,
        Closing
    }
    /**
     * Starts as Stopped, so seek bar callbacks fired while the first request is being set up are
     * ignored.
     */
    private PreviewState previewState = PreviewState.Stopped;

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    /**
     * Open callbacks for the device; since InitCamera passes a null handler, they arrive through
     * the looper of the thread that called openCamera.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Gives back the permit InitCamera took before openCamera, so a later closeCamera can
            // acquire it.
            mCameraOpenCloseLock.release();
            cameraDevice = camera;

            try {
                // A physical camera stream needs API 28 (P) for getPhysicalCameraIds and
                // OutputConfiguration.setPhysicalCameraId, plus a logical camera that reports at
                // least one physical id.
                if (TestPhysicalWideCamera > 0 && IsPhysicalCamera && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && characteristics.getPhysicalCameraIds().size() > 0) {
                    ArrayList<OutputConfiguration> mSessionConfig = new ArrayList<>(2);

                    SurfaceTexture texture = mTextureView.getSurfaceTexture();
                    // The buffer takes the view size recorded in onSurfaceTextureAvailable, and it
                    // must be set before the Surface is wrapped around the texture.
                    texture.setDefaultBufferSize(textureWidth, textureHeight);

                    Surface surface = new Surface(texture);
                    captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    // imageDimension was set in InitCamera before openCamera, so the transform can
                    // be computed here.
                    configureTransform(textureWidth, textureHeight);

                    // Loads the saved zoom, exposure, focus and mode settings into the new
                    // builder; false because no session exists yet to receive the request.
                    SetCameraChars(false);

                    // Wrapping the surface in an OutputConfiguration with a physical id sends
                    // frames from that camera instead of the logical one.
                    OutputConfiguration conf = new OutputConfiguration(surface);
                    conf.setPhysicalCameraId(String.valueOf(TestPhysicalWideCamera));
                    mSessionConfig.add(conf);
                    captureRequestBuilder.addTarget(surface);


                    // A null handler here delivers the session callbacks through the calling
                    // thread's looper.
                    cameraDevice.createCaptureSessionByOutputConfigurations(mSessionConfig, new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The device may have been closed by onError before configuration
                            // finished, in which case the session is not used.
                            if (null == cameraDevice) {
                                return;
                            }
                            cameraCaptureSessions = session;

                            try {
                                // This branch starts the repeating request itself rather than
                                // through updatePreview, with the same result of entering Preview.
                                session.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
                                previewState = PreviewState.Preview;
                            } catch (CameraAccessException e) {
                                Log.e(TAG,e.toString());
                            }
                        }
                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Log.e(TAG, "Preview2API::onConfigureFailed");
                        }
                    }, null);

                } else {
                    // Single logical-camera stream with the same buffer size, transform and
                    // settings as the physical branch.
                    SurfaceTexture texture = mTextureView.getSurfaceTexture();
                    texture.setDefaultBufferSize(textureWidth, textureHeight);

                    Surface surface = new Surface(texture);
                    captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    configureTransform(textureWidth, textureHeight);

                    SetCameraChars(false);
                    captureRequestBuilder.addTarget(surface);

                    cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            if (null == cameraDevice) {
                                return;
                            }
                            cameraCaptureSessions = session;
                            // updatePreview starts the repeating request and moves the state to
                            // Preview.
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Log.e(TAG, "Preview2API::onConfigureFailed");
                        }
                    }, null);
                }

            } catch (CameraAccessException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The permit is released here too when onOpened has not already given it back, so a
            // waiting closeCamera is not blocked by a lost device.
            if (cameraDevice != camera) {
                mCameraOpenCloseLock.release();
            }
            camera.close();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            if (cameraDevice != camera) {
                mCameraOpenCloseLock.release();
            }
            if (null != cameraDevice) {
                cameraDevice.close();
            }
            cameraDevice = null;
        }

    };

    /**
     * EasyPermissions calls this method again once the request with the same code below is
     * granted, so the camera starts without a second user action.
     */
    @AfterPermissionGranted(2315)
    private void InitCameraWithPermission() {
        // The permission list comes from PermissionsUtil, and the check uses the attached context.
        String[] perms = PermissionsUtil.GetPermissionStringsPreview(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            InitCamera();
        } else {
            EasyPermissions.requestPermissions(this, "We need Camera Permissions to view the videos",
                    2315, perms);
        }
    }

    /**
     * Writes default exposure, white balance, color effect and scene values, but only when
     * characteristics are loaded; any exception is swallowed and leaves the preferences unchanged.
     */
    private void ResetCameraPrefs() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        try {
            if (characteristics != null) {
                // Exposure back to the middle of the supported range
                editor.putInt("ExposurePreview", Math.round((BVRCameraManager.GetExposureMax(mContext, cameraId, mSharedPreferences)
                        - BVRCameraManager.GetExposureMin(mContext, cameraId, mSharedPreferences)) / 2f));
                editor.putInt("WBModeCamera2", CaptureRequest.CONTROL_AWB_MODE_AUTO);
                editor.putInt("ColorEffectCamera2", CaptureRequest.CONTROL_EFFECT_MODE_OFF);
                editor.putInt("SceneModeCamera2", CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED);
                // commit writes synchronously, so a SetCameraChars call right after this reads the
                // new values.
                editor.commit();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Creates the camera manager only if none exists; "chkcamera2", default true, picks the
     * Camera2 version, and ChangeCamera sets mgr to null to force a new one. SetCameraChars and
     * the exposure bar cast mgr to BVRCamera2APIManager, so those paths need the Camera2 choice.
     */
    private void CheckAndInitBVRCamera() {
        if (mgr == null) {
            if (mSharedPreferences.getBoolean("chkcamera2", true))
                mgr = new BVRCamera2APIManager(mContext);
            else
                mgr = new BVRCamera1APIManager(mContext);
        }
    }

    /**
     * Prepares and opens the camera named by "listprefCamera". It does nothing past the manager
     * setup unless the texture is available, and opening is skipped without the CAMERA permission
     * or when the lock cannot be taken in time.
     */
    private void InitCamera() {
        CheckAndInitBVRCamera();
        mgr.ReloadCameraFirstTime(false);

        // Default profile 5 is kept when the stored resolution string does not parse as an int.
        int selectedprofile = 5;
        String pref = mSharedPreferences.getString("listprefResolutions", "5");
        try {
            selectedprofile = Integer.parseInt(pref);
        } catch (Exception ex) {
        }

        int selectedcameraid = 0;

        try {
            // Parses the cameraId held before it is reread from preferences below; a non-numeric
            // id is logged and 0 is used.
            selectedcameraid = Integer.valueOf(cameraId);
        } catch (Exception e) {
            Log.e(TAG, "error on init camera " + cameraId + " " + e.toString());
        }

        mgr.GetProfileByID(selectedprofile, selectedcameraid);
        mgr.GetSelfieCameraId(selectedcameraid);

        String testCameraPref = mSharedPreferences.getString("listTestPrefCamera", "-1");
        // "-1" turns the physical camera test off. A value that fails to parse leaves both test
        // fields as they were.
        if (testCameraPref != null && !testCameraPref.equals("-1")) {
            try {
                TestPhysicalWideCamera = Integer.parseInt(testCameraPref);
                IsPhysicalCamera = true;
            } catch (Exception ex) {
            }
        } else {
            IsPhysicalCamera = false;
        }

        // Without an available texture nothing is opened here; onSurfaceTextureAvailable calls
        // this path again later.
        if (mTextureView != null && mTextureView.isAvailable()) {
                CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

                try {
                    cameraId = mSharedPreferences.getString("listprefCamera", "0");

                    characteristics = manager.getCameraCharacteristics(cameraId);
                    BVRCamera2APIManager.GetHFOV(characteristics);
                    // Horizontal field of view shown with two decimals, for example "FOV:66.12".
                    txtfov.setText("FOV:" + String.format("%.2f", BVRCamera2APIManager.GetHFOV(characteristics)));
                    // CONTROL_ZOOM_RATIO_RANGE exists from API 30 (R); the limits are kept in
                    // fields for pinch zoom and in preferences as well.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Range<Float> range = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                        if (range != null) {
                            maximumZoomLevelOptical = range.getUpper();
                            minimumZoomLevelOptical = range.getLower();
                            mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMax", maximumZoomLevelOptical).apply();
                            mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMin", minimumZoomLevelOptical).apply();
                        }
                    }
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Takes the first size in the order the map returns them; configureTransform
                    // uses it as the buffer size.
                    imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];

                    if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Waits up to 2500 ms for the open/close permit. The RuntimeException on
                        // timeout lands in the catch below and is only logged, so openCamera is
                        // not called and no permit is held.
                        if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                            throw new RuntimeException("Time out waiting to lock camera opening.");
                        }

                        // A null handler delivers stateCallback through this thread's looper; the
                        // permit stays taken until onOpened, onDisconnected or onError gives it
                        // back.
                        manager.openCamera(cameraId, stateCallback, null);
                    }
                } catch (CameraAccessException ex) {
                    Log.e(TAG, "openCamera Error:" + ex.toString());
                } catch (Exception e) {
                    Log.e(TAG, "openCamera Error:" + e.toString());
                }
        }
    }

    private void ReleaseCamera() {
        try {
            // Closes when a camera was started or a device is open. The state ends as Stopped even
            // when the close throws.
            if (previewState != PreviewState.Stopped || cameraDevice != null) {
                closeCamera();
            }
        } catch (Exception ex) {
            Log.e(TAG, "ReleaseCamera" + ex.toString());
        } finally {
            previewState = PreviewState.Stopped;
        }
    }

    /**
     * Surface size from onSurfaceTextureAvailable; both fields start at 0 and onOpened reads them
     * for the buffer size and the transform.
     */
    private int textureHeight, textureWidth = 0;
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            textureWidth = width;
            textureHeight = height;
            InitCameraWithPermission();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    /**
     * Distance between the two pointers at the previous pinch event; 0 means no earlier sample, so
     * the first two-finger event only records a distance.
     */
    private float fingerSpacing = 0f;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getContext();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        cameraId = mSharedPreferences.getString("listprefCamera", "0");
        boolean showStartMenu = mSharedPreferences.getBoolean("IsLegacy", false);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the preview menu items in the bar.
        menu.clear();
        inflater.inflate(R.menu.previewmenu, menu);
        this.mainMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_fragment_camera2api, container, false);
        if (mContext == null) {
            mContext = getContext();
        }
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // While MainService is running, a toast is shown and the bare view is returned with no
        // texture listener, so mTextureView stays null and onResume never opens the camera.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MainService.class.getName().equals(service.service.getClassName())) {
                ToastMe(getString(R.string.preview_close_service));
                this.setHasOptionsMenu(false);
                if (utils == null) {
                    utils = new SettingsUtils(mContext);
                }
                utils.GetPrefBooleanKey("chkcamera2");
                return rootView;
            }
        }

        mTextureView = rootView.findViewById(R.id.textureviewpreviewCamera2api);
        mTextureView.setSurfaceTextureListener(textureListener);

        seekBarZoom = rootView.findViewById(R.id.seekbarZoomCamera2api);
        txtZoomValue = rootView.findViewById(R.id.txtZoomValueCamera2api);
        seekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Ignored outside Preview, which includes the setProgress calls SetCameraChars
                // makes before the first session is running.
                if (previewState == PreviewState.Preview) {
                    try {
                        float mxZ = BVRCamera2APIManager.GetMaxZoom(characteristics);
                        // Progress maps to a zoom factor one higher: progress 0 gives X1 and
                        // progress maxZoom - 1 gives XmaxZoom.
                        int selectedzoom = i + 1;

                        // getZoomRect returns the crop region for the factor; a null result leaves
                        // the previous crop in the builder.
                        Rect zoomAreaNew = BVRCamera2APIManager.getZoomRect(selectedzoom, characteristics);
                        if (zoomAreaNew != null) {
                            try {
                                captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomAreaNew);
                            } catch (Exception e) {
                                Log.e(TAG, "Error updating zoom: " + e.toString());
                            }
                        }
                        txtZoomValue.setText("X" + selectedzoom);
                        // The factor, not the progress, is stored, which SetCameraChars expects
                        // when it sets progress to factor - 1.
                        mSharedPreferences.edit().putInt("ZoomPreview", selectedzoom).commit();
                        updatePreview();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarExposure = rootView.findViewById(R.id.seekbarExposureCamera2api);
        txtExposure = rootView.findViewById(R.id.txtExposureValueCamera2api);
        seekBarExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Progress is an offset from the minimum exposure: with min -12 and progress 15
                // the label shows 3 and 3 is applied, while 15 is what gets stored.
                if (previewState == PreviewState.Preview) {
                    int max = BVRCameraManager.GetExposureMax(mContext, cameraId, mSharedPreferences);
                    int min = BVRCameraManager.GetExposureMin(mContext, cameraId, mSharedPreferences);
                    try {
                        txtExposure.setText(String.valueOf(min + i));

                        mSharedPreferences.edit().putInt("ExposurePreview", i).apply();

                        int curMax = 0, curMin = 0;
                        try {
                            curMin = BVRCamera2APIManager.GetExposureMin(mContext, cameraId, mSharedPreferences);
                            curMax = BVRCamera2APIManager.GetExposureMax(mContext, cameraId, mSharedPreferences);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                        ((BVRCamera2APIManager) mgr).setExposureCamera2(min + i, captureRequestBuilder, characteristics, curMin, curMax);

                        updatePreview();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        txtZoomOptical = rootView.findViewById(R.id.txtzoomoptical);
        txtZoomOptical.setText("");
        txtfov = rootView.findViewById(R.id.txtfov);
        Button btnReset = rootView.findViewById(R.id.btnResetCamera2api);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopped makes the seek bar listeners ignore the setProgress calls below; Preview
                // is restored after the reset settings are pushed.
                previewState = PreviewState.Stopped;
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                try {
                    if (characteristics != null) {
                        // Optical zoom is reset to 1 only where CONTROL_ZOOM_RATIO exists (API 30
                        // and up); SetZoomOptical hides its label at exactly 1.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Range<Float> range = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                            if (range != null) {
                                maximumZoomLevelOptical = range.getUpper();
                                minimumZoomLevelOptical = range.getLower();
                            }
                            mSharedPreferences.edit().putFloat("ZoomPreviewOptical", 1f).commit();
                            zoomLevelOptical = 1f;
                            editor.putFloat("ZoomPreviewOpticalMax", maximumZoomLevelOptical).apply();
                            editor.putFloat("ZoomPreviewOpticalMin", minimumZoomLevelOptical).apply();
                            SetZoomOptical(captureRequestBuilder, 1f);
                        }
                        // A maximum of 8.0 gives maxZoom 8 and a bar max of 7, with the bar put
                        // back to X1.
                        maxZoom = (int) Math.abs(BVRCamera2APIManager.GetMaxZoom(characteristics));
                        editor.putInt("ZoomPreview", 1);
                        seekBarZoom.setMax(maxZoom - 1);
                        editor.putInt("ZoomPreviewMax", maxZoom);
                        txtZoomValue.setText("X1");
                        seekBarZoom.setProgress(0);
                        // ResetCameraPrefs, called next, overwrites this scene value along with
                        // the exposure, white balance and color keys.
                        editor.putInt("SceneModeCamera2", 0);
                        editor.commit();
                    }
                } catch (Exception ex) {
                }

                ResetCameraPrefs();

                //Apply the settings to the running preview
                SetCameraChars(true);
                previewState = PreviewState.Preview;
            }
        });

        // Vertical flings switch cameras. onDown returns true so the detector sees the rest of
        // each gesture.
        final GestureDetector gd = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    // Vertical travel over 1500 px is not treated as a camera switch.
                    if (Math.abs(e1.getY() - e2.getY()) > 1500f)
                        return false;

                    // An upward fling needs more than 120 px of travel and more than 200 px/s: a
                    // start at y 900 and an end at y 700 covers 200 px and counts as upward if
                    // fast enough.
                    if (e1.getY() - e2.getY() > 120f && Math.abs(velocityY) > 200f) {
                        Log.i("BccTAG", "Down to Up");

                        // The manager picks the next id from the current one. The old device is
                        // closed first so the permit is free for InitCamera's tryAcquire.
                        int index = mgr.FlingUpCamera(cameraId);
                        ReleaseCamera();
                        ChangeCamera(index);
                        InitCamera();

                        // openCamera queues its callbacks on this thread's looper, so onOpened
                        // runs after this handler returns and reads the defaults written here for
                        // the new camera.
                        ResetCameraPrefs();
                    } else if (e2.getY() - e1.getY() > 120f && Math.abs(velocityY) > 200f) {
                        Log.i("BccTAG", "Up to down");

                        int index = mgr.FlingDownCamera(cameraId);

                        ReleaseCamera();
                        ChangeCamera(index);
                        InitCamera();

                        ResetCameraPrefs();
                    }
                } catch (Exception ex) {

                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            // Stores the new id, builds a new manager for it, sets the orientation preference by
            // whether the id is a selfie camera, and has the manager check resolution and
            // autofocus before closing its own handle.
            private void ChangeCamera(int id) {
                if (mTextureView != null && mTextureView.isAvailable()) {
                    try {
                        cameraId = String.valueOf(id);
                        mSharedPreferences.edit().putString("listprefCamera", cameraId).commit();
                        mgr = null;
                        CheckAndInitBVRCamera();

                        // "90" is stored for a camera the manager does not report as selfie, and
                        // "270" for one it does.
                        if (!mgr.GetSelfieCameraId(id)) {
                            mSharedPreferences.edit().putString("listprefOrientation", "90").apply();
                        } else {
                            mSharedPreferences.edit().putString("listprefOrientation", "270").apply();
                        }
                        mgr.InitCamera();

                        boolean IsValidResolution = mgr.ReloadResolutionForCamera();
                        boolean IsValidAutoFocus = mgr.ReloadAutofocusForCamera();
                        boolean IsValidPictureResolution = mgr.ReloadPictureResolutionForCamera();
                        mgr.CloseCamera();
                        // Only the resolution and autofocus checks decide the warning toast.
                        if (!(IsValidResolution && IsValidAutoFocus)) {
                            ToastMe(getString(R.string.prevew_camera2_reset_to_defaults));
                            Log.e(TAG, "Something went wrong - reselect camera");
                        }

                        // Refreshes the controls from the saved settings; any exception, here or
                        // above, shows the failed-start toast.
                        SetCameraChars(false);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                        ToastMe(getString(R.string.preview_camera2_failed_start_preview));
                    }
                }
            }
        });

        // Two-finger moves change the optical zoom ratio; all other events go to the fling
        // detector.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getPointerCount() == 2) {
                        float currentFingerSpacing;
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);

                        currentFingerSpacing = (float) Math.sqrt((x * x) + (y * y));

                        if (fingerSpacing != 0) {
                            // Zoom in by 0.05, clamped to the top: with max 10 and level 9.97 the
                            // gap 0.03 is at most 0.05, so the level becomes 10.
                            if (currentFingerSpacing > fingerSpacing) { //Zoom in, not beyond the maximum
                                if ((maximumZoomLevelOptical - zoomLevelOptical) <= 0.05f) {
                                    zoomLevelOptical = maximumZoomLevelOptical;
                                } else {
                                    zoomLevelOptical = zoomLevelOptical + 0.05f;
                                }
                            } else if (currentFingerSpacing < fingerSpacing) { //Zoom out, not below the minimum
                                // Zoom out by 0.05, clamped to the bottom: with min 0.5 and level
                                // 0.52, 0.47 is below min, so the level becomes 0.52 - 0.02 = 0.5.
                                if ((zoomLevelOptical - 0.05f < minimumZoomLevelOptical)) {
                                    zoomLevelOptical = zoomLevelOptical - (zoomLevelOptical - minimumZoomLevelOptical);
                                } else {
                                    zoomLevelOptical = zoomLevelOptical - 0.05f;
                                }
                            }
                            SetZoomOptical(captureRequestBuilder, zoomLevelOptical);
                            mSharedPreferences.edit().putFloat("ZoomPreviewOptical", zoomLevelOptical).apply();
                        }

                        // Saved for comparison with the next move event.
                        fingerSpacing = currentFingerSpacing;

                        // A missing session throws here; the catch then lets the event fall
                        // through to the gesture detector.
                        cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(),
                                null, mBackgroundHandler);
                        return true;
                    }
                } catch (Exception ex) {

                }
                // Returning true keeps the rest of the touch stream coming to this listener.
                gd.onTouchEvent(event);
                return true;

            }


        });

        // Settings helper created here if the service branch above did not already create it.
        if (utils == null) {
            utils = new SettingsUtils(mContext);
        }
        boolean useCamera2 = utils.GetPrefBooleanKey("chkcamera2");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindDrawables(rootView);
        rootView = null;
    }

    @Override
    public void onDetach() {
        // Cleared so that no detached context is used.
        super.onDetach();
        this.mContext = null;
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.previewmenu_whitebalance:
                if (previewState == PreviewState.Preview) {
                    if (characteristics != null) {
                        try {
                            int[] whiteBrightnessRange = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                            if (whiteBrightnessRange == null) {
                                ToastMe(getString(R.string.preview_camera2_no_supported_white));
                                break;
                            }

                            // Sorting gives the same order here and in the click handler, which
                            // sorts again before mapping the label back.
                            Arrays.sort(whiteBrightnessRange);
                            int idx = 0;
                            //Get saved effect
                            int selectedValueFromPref = mSharedPreferences.getInt("WBModeCamera2", CaptureRequest.CONTROL_AWB_MODE_AUTO);
                            Log.e(TAG, "TEST D White From refe:" + selectedValueFromPref);
                            int selecetedIndex = 0;
                            supported_WhiteBalanceMode_entries = new ArrayList<String>();
                            for (int color : whiteBrightnessRange) {
                                if (selectedValueFromPref == color) {
                                    Log.e(TAG, "WhiteB:Selecetd:" + color);
                                    // Position of the saved mode in the sorted array; if the
                                    // camera does not list it, the first entry stays preselected.
                                    selecetedIndex = idx;
                                }
                                idx++;
                                supported_WhiteBalanceMode_entries.add(BVRCamera2APIManager.GetWhiteBalanceLabel(color));
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final String[] aliases = supported_WhiteBalanceMode_entries.toArray(new String[supported_WhiteBalanceMode_entries.size()]);
                            builder.setTitle(R.string.preview_select_white_effect);
                            builder.setSingleChoiceItems(aliases, selecetedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the label list; the mode is found again by
                                    // label, the last match wins, and with no match the initial 0
                                    // is stored.
                                    String valueSelecetd = supported_WhiteBalanceMode_entries.get(which);

                                    int[] whiteBrightnessRange = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                                    Arrays.sort(whiteBrightnessRange);
                                    int selecetedIndex = 0;
                                    for (int color : whiteBrightnessRange) {
                                        if (BVRCamera2APIManager.GetWhiteBalanceLabel(color).equals(valueSelecetd)) {
                                            Log.e(TAG, "WhiteB:New Value Label:" + valueSelecetd);
                                            selecetedIndex = color;
                                        }
                                    }
                                    Log.e(TAG, "WhiteB:New Value:" + selecetedIndex);
                                    mSharedPreferences.edit().putInt("WBModeCamera2", selecetedIndex).apply();

                                    // The stored mode is loaded into the builder and the repeating
                                    // request is resubmitted.
                                    SetCameraChars(true);
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                }
                break;
            case R.id.previewmenu_colormode:
                if (previewState == PreviewState.Preview) {
                    if (characteristics != null) {
                        try {
                            int[] colorrange = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                            if (colorrange == null) {
                                ToastMe(getString(R.string.preview_camera2_no_supported_color_effect));
                                break;
                            }
                            Arrays.sort(colorrange);
                            int idx = 0;
                            //Get saved effect
                            int selectedValueFromPref = mSharedPreferences.getInt("ColorEffectCamera2", CaptureRequest.CONTROL_EFFECT_MODE_OFF);
                            int selecetedIndex = 0;
                            supported_ColorMode_entries = new ArrayList<String>();
                            for (int color : colorrange) {
                                // Same preselect rule as white balance: the position in the sorted
                                // effect array, or 0 when the saved effect is missing.
                                if (selectedValueFromPref == color) {
                                    selecetedIndex = idx;
                                }
                                idx++;
                                supported_ColorMode_entries.add(BVRCamera2APIManager.GetColorLabel(color));
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final String[] aliases = supported_ColorMode_entries.toArray(new String[supported_ColorMode_entries.size()]);
                            builder.setTitle(R.string.preview_fragment_select_color_effect);
                            builder.setSingleChoiceItems(aliases, selecetedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String valueSelecetd = supported_ColorMode_entries.get(which);

                                    int[] colorrange = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                                    Arrays.sort(colorrange);
                                    int selecetedIndex = 0;
                                    for (int color : colorrange) {
                                        // The effect whose label equals the chosen one is stored;
                                        // with no match the initial 0 is stored.
                                        if (BVRCamera2APIManager.GetColorLabel(color).equals(valueSelecetd)) {
                                            selecetedIndex = color;
                                        }
                                    }

                                    mSharedPreferences.edit().putInt("ColorEffectCamera2", selecetedIndex).apply();

                                    SetCameraChars(true);
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }

                    }
                }
                break;
            case R.id.previewmenu_cameramode:
                if (previewState == PreviewState.Preview) {
                    if (characteristics != null) {
                        try {
                            int[] scenerange = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                            if (scenerange == null) {
                                ToastMe(getString(R.string.preview_camera2_no_supported_color_effect));
                                break;
                            }
                            Arrays.sort(scenerange);
                            int idx = 0;
                            //Get saved effect
                            //SCENE_MODE_DISABLED
                            int selectedValueFromPref = mSharedPreferences.getInt("SceneModeCamera2", CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED);
                            int selecetedIndex = 0;
                            supported_SceneMode_entries = new ArrayList<String>();

                            // When the camera does not list the disabled mode it is added as the
                            // first entry and idx starts at 1, so positions still match the list:
                            // for modes {A, B} the list is [disabled, A, B] and a saved B
                            // preselects 2.
                            if (!Utils.IsArrayContains(CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED, scenerange)) {
                                //Offer the disabled scene mode even when the camera does not list it
                                idx += 1;
                                Log.e(TAG, "Scene :manuall add disabled:" + BVRCamera2APIManager.GetSceneLabel(CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED) + " val " + CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED);
                                supported_SceneMode_entries.add(BVRCamera2APIManager.GetSceneLabel(CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED));
                            }

                            for (int scene : scenerange) {
                                if (selectedValueFromPref == scene) {
                                    selecetedIndex = idx;
                                }
                                idx++;
                                Log.e(TAG, "Scene :" + BVRCamera2APIManager.GetSceneLabel(scene) + " val " + scene);
                                supported_SceneMode_entries.add(BVRCamera2APIManager.GetSceneLabel(scene));
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final String[] aliases = supported_SceneMode_entries.toArray(new String[supported_SceneMode_entries.size()]);
                            builder.setTitle(R.string.preview_fragment_select_scene_effect);
                            builder.setSingleChoiceItems(aliases, selecetedIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String valueSelecetd = supported_SceneMode_entries.get(which);

                                    int[] scenerange = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                                    Arrays.sort(scenerange);
                                    int selecetedIndex = 0;
                                    // Only modes the camera lists are scanned, so picking the
                                    // added disabled entry finds no match and stores the initial
                                    // 0.
                                    for (int scene : scenerange) {
                                        if (BVRCamera2APIManager.GetSceneLabel(scene).equals(valueSelecetd)) {
                                            selecetedIndex = scene;
                                        }
                                    }
                                    Log.e(TAG, "SceneModeCamera2 :" + BVRCamera2APIManager.GetSceneLabel(selecetedIndex) + " val " + selecetedIndex);
                                    mSharedPreferences.edit().putInt("SceneModeCamera2", selecetedIndex).commit();

                                    SetCameraChars(true);
                                    try {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }

                    }
                }


                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Label lists built when a dialog opens and read by its click handler to turn a position back
     * into a label.
     */
    private ArrayList<String> supported_WhiteBalanceMode_entries = null;
    private ArrayList<String> supported_SceneMode_entries = null;
    private ArrayList<String> supported_ColorMode_entries = null;

    @Override
    public void onPause() {
        ReleaseCamera();

        // quitSafely lets queued messages finish and join waits for the thread to end; an
        // interrupt leaves both fields set.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        // Only when a permission is permanently denied is the dialog shown that leads to the app
        // settings screen.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(list)) {
            {
                Context context = getContext();
                String rationale = null;
                // Each text starts null, so the isEmpty check takes the default resource string
                // every time.
                if (TextUtils.isEmpty(rationale)) {
                    rationale = context.getString(R.string.rationale_ask_again);
                }

                String title = null;
                if (TextUtils.isEmpty(title)) {
                    title = context.getString(R.string.title_settings_dialog);
                }

                String positiveButton = null;
                if (TextUtils.isEmpty(positiveButton)) {
                    positiveButton = context.getString(android.R.string.ok);
                }

                String negativeButton = null;
                if (TextUtils.isEmpty(negativeButton)) {
                    negativeButton = context.getString(android.R.string.cancel);
                }

                AppSettingsDialog dialog = new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build();
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        if (mTextureView != null) {
            // After a pause the texture is often still available and onSurfaceTextureAvailable
            // does not fire again, so the camera is opened directly.
            if (mTextureView.isAvailable()) {
                InitCameraWithPermission();
            } else {
                mTextureView.setSurfaceTextureListener(textureListener);
            }
        }

    }

    /**
     * Loads every saved setting into captureRequestBuilder and syncs the seek bars and labels;
     * doupdate true also resubmits to the running session. It needs characteristics, the builder,
     * the seek bars and a Camera2 manager in mgr.
     */
    private void SetCameraChars(boolean doupdate) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The optical zoom range is reread for the current camera before the saved ratio is
            // clamped to it.
            Range<Float> range = characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            if (range != null) {
                maximumZoomLevelOptical = range.getUpper();
                minimumZoomLevelOptical = range.getLower();
                mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMax", maximumZoomLevelOptical).apply();
                mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMin", minimumZoomLevelOptical).apply();
            }

            SetZoomOptical(captureRequestBuilder, zoomLevelOptical);
            mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMax", maximumZoomLevelOptical).apply();
            mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMin", minimumZoomLevelOptical).apply();
        }
        // The saved factor sets the progress to factor - 1: a saved 3 gives progress 2 and "X3".
        int selectedzoom = mSharedPreferences.getInt("ZoomPreview", 1);
        int tmpzoomlevel = (int) Math.abs(BVRCamera2APIManager.GetMaxZoom(characteristics));
        maxZoom = tmpzoomlevel;
        mSharedPreferences.edit().putInt("ZoomPreviewMax", maxZoom).apply();

        seekBarZoom.setMax(maxZoom - 1);

        Rect zoomAreaNew = BVRCamera2APIManager.getZoomRect(selectedzoom, characteristics);
        if (zoomAreaNew != null) {
            try {
                captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomAreaNew);
            } catch (Exception e) {
                Log.e(TAG, "Error updating zoom: " + e.toString());
            }
        }
        txtZoomValue.setText("X" + selectedzoom);
        seekBarZoom.setProgress(selectedzoom - 1);

        // The autofocus mode comes from the manager's default for these characteristics, as a
        // string parsed to int.
        int afMode = Integer.parseInt(((BVRCamera2APIManager) mgr).GetDeafultAutofocusValue(characteristics));
        mgr.ChooseFocusMode(captureRequestBuilder, afMode);

        int max = 0, min = 0;
        try {

            min = BVRCamera2APIManager.GetExposureMin(mContext, cameraId, mSharedPreferences);
            max = BVRCamera2APIManager.GetExposureMax(mContext, cameraId, mSharedPreferences);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        // Stored exposure is an offset from min, with the middle as default: min -12 and max 12
        // give a range of 24 and default 12.
        int offsetRatio = (max - min);
        int defaultExposureStep = Math.round(offsetRatio / 2);
        int selectedexposurelevel = mSharedPreferences.getInt("ExposurePreview", defaultExposureStep);

        // Clamped to the bar range: a stored 30 with range 24 becomes 24, which is applied as -12
        // + 24 = 12.
        if (selectedexposurelevel > offsetRatio) selectedexposurelevel = offsetRatio;
        if (selectedexposurelevel < 0) selectedexposurelevel = 0;

        seekBarExposure.setMax(offsetRatio);
        seekBarExposure.setProgress(selectedexposurelevel);
        int curlevel = selectedexposurelevel + min;
        txtExposure.setText(String.format("%d", curlevel));
        ((BVRCamera2APIManager) mgr).setExposureCamera2(curlevel, captureRequestBuilder, characteristics, min, max);

        //Set camera parameters
        int whiteBal = mSharedPreferences.getInt("WBModeCamera2", CaptureRequest.CONTROL_AWB_MODE_AUTO);
        captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBal);

        int selectedColorMode = mSharedPreferences.getInt("ColorEffectCamera2", CaptureRequest.CONTROL_EFFECT_MODE_OFF);
        captureRequestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, selectedColorMode);

        int selectedSceneMode = mSharedPreferences.getInt("SceneModeCamera2", CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED);
        captureRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, selectedSceneMode);

        //Push the updated request to the running session
        if (doupdate) {
            try {
                // An error here, for example when no session exists yet, is only logged.
                cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Clamps the ratio to the stored limits, shows or hides its label and writes
     * CONTROL_ZOOM_RATIO into the builder. It does not submit; callers resubmit the request, and
     * below API 30 it does nothing.
     */
    private void SetZoomOptical(CaptureRequest.Builder builder, float newVal) {
        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if (characteristics == null || builder == null) return;

                if (newVal > maximumZoomLevelOptical) newVal = maximumZoomLevelOptical;
                if (newVal < minimumZoomLevelOptical) newVal = minimumZoomLevelOptical;

                // The label hides at exactly 1; any other ratio is shown with two decimals, so 1.5
                // becomes "X1.50".
                if (newVal == 1f) {
                    txtZoomOptical.setVisibility(View.INVISIBLE);
                } else {
                    txtZoomOptical.setVisibility(View.VISIBLE);
                    txtZoomOptical.setText("X" + String.format("%.2f", newVal));
                }
                builder.set(CaptureRequest.CONTROL_ZOOM_RATIO, newVal);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Closes the session and then the device while holding the permit. The permit is always
     * returned in finally, and if an open is still pending, acquire waits until stateCallback
     * gives the permit back.
     */
    private void closeCamera() {

        try {
            mCameraOpenCloseLock.acquire();
            if (cameraCaptureSessions != null) {
                cameraCaptureSessions.close();
                cameraCaptureSessions = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            // Turns an interrupt into an unchecked exception, which ReleaseCamera catches and
            // logs.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    private void ToastMe(String message) {
        try {
            // No toast while the activity is finishing; requireActivity throws once detached, and
            // the catch below swallows that.
            if(requireActivity().isFinishing())  return;
            // Only on API 25 (N_MR1) is ToastCompat used, with a bad-token listener that logs
            // instead of throwing.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat.makeText(mContext, message, Toast.LENGTH_SHORT).setBadTokenListener(tn -> {
                    Log.e(TAG, "Bad Token Exception: \n Unable to toast " + message);
                }).show();
            } else {
                Toast.makeText(mContext, message,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sets a matrix on the texture view so the preview buffer fits the view for the current
     * display rotation; rotation 0 gets the identity matrix.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        try {
            Activity activity = getActivity();
            if (null == mTextureView || null == imageDimension || null == activity) {
                return;
            }
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            // The buffer rectangle uses the image height as its width and the width as its height.
            RectF bufferRect = new RectF(0, 0, imageDimension.getHeight(), imageDimension.getWidth());
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                // For rotations 90 and 270 the buffer is centered on the view, mapped to fill it,
                // and then scaled by the larger ratio to cover it: a 1920x1080 view over a
                // 1440x1080 image gives max(1080/1080, 1920/1440) = 1.333.
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scale = Math.max(
                        (float) viewHeight / imageDimension.getHeight(),
                        (float) viewWidth / imageDimension.getWidth());
                matrix.postScale(scale, scale, centerX, centerY);
                // rotation - 2 gives -90 degrees for ROTATION_90 (1) and 90 degrees for
                // ROTATION_270 (3).
                matrix.postRotate(90 * (rotation - 2), centerX, centerY);

            } else if (Surface.ROTATION_180 == rotation) {
                matrix.postRotate(180, centerX, centerY);
            }
            mTextureView.setTransform(matrix);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Resubmits the shared builder and sets Preview only after setRepeatingRequest succeeds. It
     * needs a session whenever a device is open; a missing device just logs.
     */
    private void updatePreview() {
        if (null == cameraDevice) {
            Log.e(TAG, "updatePreview error, return");
        } else {
            try {
                cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
                previewState = PreviewState.Preview;
            } catch (CameraAccessException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Recursively clears background drawable callbacks and removes child views. AdapterView is
     * skipped because its removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        // The exposure widget fields are cleared on every recursive call; setting them again needs
        // a new onCreateView.
        txtExposure = null;
        seekBarExposure=null;
    }

}
