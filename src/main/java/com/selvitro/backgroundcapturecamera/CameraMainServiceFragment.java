/*
 * Runs the camera screen that controls a separately running MainService. It starts the service
 * with intent actions for preview, recording, motion detection, snapshots and audio sensing, binds
 * to it, and hands it the preview views once connected. A repeating UpdateTask polls the service's
 * timestamp state every 500 ms and rearranges buttons and mode panels whenever that state differs
 * from the fragment's own copy. The button handlers also overwrite that copy, which is what the
 * poll compares against. Settings chosen in menu dialogs, seekbars and touch gestures are written
 * to the default SharedPreferences and then pushed to the bound service, mostly through
 * SetBuilderParamsCamera2APIFromPreview or a camera reopen. onViewCreated must have found the
 * buttons and containers before onStart binds, and onStop unbinds and stops the poll.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraExtensionCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Camera.AutoFitTextureView;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.Camera.CameraAutofocusItem;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.ML.GraphicOverlay;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.utils.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class CameraMainServiceFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    public ImageButton btnSwitchCamera;
    public SwitchMaterial swAudioDetection;

    /**
     * Index of the detection-mode dialog entry. It is loaded from the string pref
     * "listOpenCVDetectionMode" in onStart. SetMotionDetectionMode uses it to decide whether the
     * sensitivity panel shows in portrait.
     */
    public int opencvdetectionmode = 0;
    /**
     * Camera extension id read from "listExtentionMode". The extension dialog uses it to pre-check
     * the saved entry, with -1 standing for the "None" row.
     */
    public int extentionmode = 0;
    /**
     * Set to true by DoBindning before bindService is even called, and cleared on disconnect, on
     * binding death and in onStop. Almost every handler checks it together with mBoundService
     * before touching the service. AppInitBindIfRunnging uses it to avoid a second bind.
     */
    public AtomicBoolean mShouldUnbind;
    /** True from a successful bindService until unbindService, even while disconnected. */
    private boolean mIsBound = false;
    public FragmentActivity act;
    public MainServiceTimeStampDTO mainServiceState;
    public boolean IsShowFlashIcon = false;
    /**
     * Raised while the fragment changes views or seekbar progress itself. The seekbar listeners
     * return early when it is set, so programmatic setProgress calls neither write prefs nor push
     * camera parameters.
     */
    public boolean IsUpdatingPreviewGUI = false;

    /**
     * Camera id last taken from the service's camFromRef, falling back to "0". It is passed to the
     * exposure range lookups.
     */
    public String camStr = "0";

    /**
     * Distance between two fingers on the previous two-pointer touch event. Zero means no pinch
     * has been measured yet, so the first two-finger event only records a spacing and does not
     * zoom.
     */
    public float fingerSpacing = 0;
    /**
     * Current zoom ratio set by pinching. It is loaded from "ZoomPreviewOptical" in onStart, moved
     * in steps of 0.05 and written back to the same pref on every pinch step.
     */
    public float zoomLevelOptical = 1;

    /**
     * Start point of a touch drag. In motion mode it becomes one corner of the motion area.
     * Otherwise, when areYouCrazySamsung is set, it holds the touch point shifted by 75 pixels on
     * each axis.
     */
    public float p1X = 0, p1Y = 0;
    public View rootView = null;
    public boolean IsCamera2 = true;
    /**
     * Loaded from the pref "pref_test_samsungdoublecamera". When true and the screen is not in
     * motion mode, touches move the texture area through MoveTextureAreaOnPreview instead of
     * zooming or focusing.
     */
    public boolean areYouCrazySamsung;
    public MainService mBoundService;
    /**
     * The single poll loop currently posted on handler. onServiceConnected removes the previous
     * instance before posting a new one, and onStop removes it.
     */
    public UpdateTask updateTask;
    public GraphicOverlay mGraphicOverlay;
    /**
     * Time of the last single-finger ACTION_DOWN on SystemClock.elapsedRealtime. ACTION_UP
     * compares against it to detect a long press.
     */
    public long mLastClickDown = 0;
    public Context mContext;
    public View ISOContainer;
    public View ManualExposureContainer = null;
    public View AudioDetectionContainer = null;
    public View ExposureContainer = null;

    public View ZoomContainer = null;

    public View SensetivityContainer = null;

    public SeekBar seekBarExposure;

    public SeekBar seekBarZoom;
    public SeekBar seekBarMotion;

    /**
     * Upper zoom ratio bound, read from "ZoomPreviewOpticalMax" with default 1. A value of exactly
     * 1.0 makes CheckIfOpticalZoomInit query the camera for the real range.
     */
    public float maximumZoomLevelOptical;
    public float minimumZoomLevelOptical;
    public ImageButton btnPause;

    public ImageButton btnFlashLight;

    public MaterialButton btnSnapshotCamera;
    public MaterialButton btnRecordCamera;
    public MaterialButton btnMotionDetectionCamera;
    public MaterialButton btnAudioSensor;

    public ImageButton SnapButton;
    public SwitchMaterial swContinous;
    public SwitchMaterial swHDR;
    public SwitchMaterial swOCR;

    /**
     * Created when the fragment is constructed, so it is tied to that thread's looper. It runs
     * UpdateTask and its re-posts.
     */
    public final Handler handler = new Handler();

    public SharedPreferences mSharedPreferences;

    public Menu mainMenu;

    /**
     * Extension ids that run parallel to the rows of the extension dialog: index 0 holds -1 for
     * "None" and index i holds the value behind row i. The click handler reads it to turn a row
     * position back into an id.
     */
    public ArrayList<Integer> listKeysKeys = null;
    /**
     * Label lists rebuilt each time a scene, colour or white balance dialog opens. Their click
     * handlers map the clicked position back to a label and then search the camera's modes for
     * that label.
     */
    public ArrayList<String> supported_SceneMode_entries = null;
    public ArrayList<String> supported_ColorMode_entries = null;
    public ArrayList<String> supported_WhiteBalanceMode_entries = null;


    /**
     * Selects which options menu onCreateOptionsMenu inflates and whether touches draw motion
     * areas.
     */
    public enum PreviewMode {Motion, Record, Image, Audio}

    /**
     * Must be set before invalidateOptionsMenu is called, because the menu rebuild reads it. Every
     * Set*Mode method and the bottom-bar camera branch follow that order.
     */
    public PreviewMode previewModeEnm = PreviewMode.Record;
    public BottomNavigationView bottomNavigationView = null;


    /**
     * Pixel threshold shown as selected in the threshold dialog. It is parsed from
     * "listMotionPixelThreashold", and choosing the first dialog entry resets it to 25 while
     * storing "0".
     */
    public int motionPixelThreashold = 25;


    /**
     * Set only by the preview start path when the service is not yet running. onServiceConnected
     * later sends it as a foreground start. AppInitBindIfRunnging clears it when the service is
     * already running, so a connection then starts nothing.
     */
    public Intent startIntent = null;
    public AutoFitTextureView tx = null;
    public AutoFitTextureView tx2 = null;
    public OverlayView overlay = null;
    public ImageView imgprocessed = null;
    public TextView txtOverlay = null;
    public TextView txtZoom = null;
    public TextView txtMotion;
    public TextView txtFOV = null;
    public TextView txtFOV2 = null;
    public TextView txtMotionDetection = null;
    public TextView txtOpticalZoom;

    public int motiondetectionalgo = 0;
    /**
     * Last sensitivity from the motion seekbar, loaded from "settings_motionSensetivity" with
     * default 15000.
     */
    public int motionsensetivityFromSeekbar = 15000;


    /**
     * Connection shared by DoBindning and the unbind in onStop. Its callbacks run on the main
     * thread, so they can touch views directly.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The binder must be MainService.MyBinder. Any other binder type throws
                // ClassCastException, which the catch below only logs, and the rest of this method
                // is then skipped.
                mBoundService = ((MainService.MyBinder) iBinder).getService();
                tx = rootView.findViewById(R.id.txtTemp);
                tx2 = rootView.findViewById(R.id.txt2Temp);
                tx.getWidth();
                tx.getHeight();
                tx.isAvailable();
                imgprocessed = rootView.findViewById(R.id.processed);
                overlay = rootView.findViewById(R.id.tracking_overlay);

                txtOverlay = rootView.findViewById(R.id.txtoverlay);
                txtZoom = rootView.findViewById(R.id.txtZoomValueCamera2api);
                txtFOV = rootView.findViewById(R.id.txtfov);
                txtFOV2 = rootView.findViewById(R.id.txtfov2);
                seekBarZoom = rootView.findViewById(R.id.seekbarZoomCamera2api);
                txtOpticalZoom = rootView.findViewById(R.id.txtzoomoptical);

                // Present only when the bind came from the FakeBind path. Telling the service it
                // is starting from the GUI and then sending the stored StartPreviewService intent
                // turns the plain fake-bind start into a foreground preview.
                if (startIntent != null && mContext != null) {
                    mBoundService.StartForegroundFromGUI(false);
                    ContextCompat.startForegroundService(mContext, startIntent);
                }
                // Hands every preview widget and overlay to the service so it can draw frames and
                // status text into this fragment's views. It relies on onViewCreated having run,
                // because mGraphicOverlay is found there.
                mBoundService.SetViewFromPreview(tx2, tx, imgprocessed, txtOverlay, txtZoom, txtFOV2, txtFOV, seekBarZoom, txtOpticalZoom, overlay, mGraphicOverlay);


                // Stays NotConneted unless the bind flag is set. A connection that arrives after
                // onStop has cleared the flag therefore restores no mode.
                MainServiceTimeStampDTO lastmainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
                if (mShouldUnbind.get() && mBoundService != null) {
                    lastmainServiceState = mBoundService.getTimestamp();
                }

                // For any of these states the service is already busy or initialising. The camera
                // is reopened onto the freshly handed views, and all four start buttons, disabled
                // by AppInitBindIfRunnging while binding, are enabled again.
                if (lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioRecording
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot
                        || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting
                ) {

                    // Reopens the camera on the service side with both flags false, the same call
                    // used after orientation and extension changes.
                    mBoundService.FlingUpCameraOnPreview(false, false);

                    btnMotionDetectionCamera.setEnabled(true);
                    btnSnapshotCamera.setEnabled(true);
                    btnRecordCamera.setEnabled(true);
                    btnAudioSensor.setEnabled(true);
                }

                // For a snapshot listener, the same view layout as the bottom bar's camera item is
                // rebuilt here: the snapshot container, the shutter button and only the snapshot
                // start button are shown, and previewModeEnm is set to Image before the menu is
                // invalidated.
                if (lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting) {
                    if (mContext != null) {

                        // Guards the seekbar listeners while clearSeekBar and the visibility
                        // changes run.
                        IsUpdatingPreviewGUI = true;
                        ((RelativeLayout) rootView.findViewById(R.id.snapshot_continue_container)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) rootView.findViewById(R.id.audio_detection_container)).setVisibility(View.GONE);
                        final ImageButton SnapButton = rootView.findViewById(R.id.btnSnapshotSnapshot);

                        SnapButton.setVisibility(View.VISIBLE);
                        clearSeekBar();
                        previewModeEnm = PreviewMode.Image;
                        btnMotionDetectionCamera.setVisibility(View.GONE);
                        btnSnapshotCamera.setVisibility(View.VISIBLE);
                        btnRecordCamera.setVisibility(View.GONE);
                        btnAudioSensor.setVisibility(View.GONE);
                        ((Activity) mContext).invalidateOptionsMenu();
                        IsUpdatingPreviewGUI = false;
                    }

                } else if (lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                    // Motion and recording-with-motion states restore the motion layout.
                    // Recording_Init and Recording_Pause are not in the list above, so they
                    // restore the recording layout without a camera reopen.
                    SetMotionDetectionMode();
                } else if (lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Init || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause) {
                    SetRecordingMode();
                } else if (lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor || lastmainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioRecording) {
                    SetAudioSensorMode();
                }

                // The previous poll is removed before a new one is posted, so reconnecting never
                // leaves two loops polling. post runs the first poll on the next main-loop turn,
                // not after 500 ms.
                if (handler != null) {
                    handler.removeCallbacks(updateTask);
                }
                updateTask = new UpdateTask(CameraMainServiceFragment.this);
                handler.post(updateTask);

            } catch (Exception ex) {
                // Any failure above, such as a null view or a wrong binder, is only logged. The
                // steps after the failing line, including starting the poll, do not run.
                Log.e("BccTAG", ex.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                // Clearing the flag lets the next AppInitBindIfRunnging call bind again. mIsBound
                // is left as is, so onStop still calls unbindService.
                mBoundService = null;
                if (mShouldUnbind != null) {
                    mShouldUnbind.set(false);
                }

            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            try {
                ServiceConnection.super.onBindingDied(name);
                // Handled like a disconnect: the service reference is dropped and the bind flag is
                // cleared so that a later onStart can bind afresh.
                mBoundService = null;
                if (mShouldUnbind != null) {
                    mShouldUnbind.set(false);
                }

            } catch (Exception ex) {
                Log.e("BccTAG", "CameraMainServiceFragment:::" + ex.toString());
            }
        }
    };


    /**
     * Positions the zoom seekbar on a fixed 0..800 scale from the stored zoom value relative to
     * its stored maximum. It only does this when the service is bound.
     */
    public final void SetZoom() {
        try {
            if (mShouldUnbind.get() && mBoundService != null) {
                // Both values default to the seekbar scale, so with no prefs the result is
                // progress 1.
                float mMaxValue = mSharedPreferences.getFloat("ZoomPreviewFloatMax", 800);
                float mCurrentValue = mSharedPreferences.getFloat("ZoomPreviewFloat", 1);
                seekBarZoom.setMax(800);
                // The value is scaled into 0..800 and rounded. For example, current 2 with maximum
                // 4 gives round(2*800/4) = 400, and current 200 with maximum 800 gives 200.
                seekBarZoom.setProgress(Math.round((mCurrentValue * 800) / mMaxValue));
            }

        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /**
     * Stores the "chkUseFullAutomatic" flag and, only when it actually changes, rebuilds the
     * preview so the service picks up the new mode. The pref defaults to true, so the first call
     * with false counts as a change.
     */
    public final void SetAutomaticMode(boolean isFullAutomatic) {
        try {
            // Returns quietly when the value is unchanged, so repeated calls from the dialogs and
            // seekbars do not restart the preview each time.
            if (mSharedPreferences != null && mSharedPreferences.getBoolean("chkUseFullAutomatic", true) != isFullAutomatic) {
                // commit writes synchronously, so the pref already holds the new value when
                // StartPreviewNew runs on the next lines.
                mSharedPreferences.edit().putBoolean("chkUseFullAutomatic", isFullAutomatic).commit();

                if (mBoundService != null) {

                    try {

                        // The current preview session is closed and cleared before
                        // StartPreviewNew, so the service opens a new session instead of reusing
                        // the old one. Failures go to the service's own error log.
                        if (mBoundService.mPreviewSession != null) {
                            mBoundService.mPreviewSession.close();
                            mBoundService.mPreviewSession = null;
                        }
                        mBoundService.StartPreviewNew();
                    } catch (Exception ex) {
                        mBoundService.AppendLogError(ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }


    /**
     * Lazily fills the optical zoom bounds from the camera the service has open. The pinch handler
     * calls it on every touch before using the bounds.
     */
    public final void CheckIfOpticalZoomInit() {
        try {

            // 1.0 is the pref default read in onStart, so the lookup runs until a real range has
            // been stored. It also runs again on every touch for a camera whose upper bound really
            // is 1.0.
            if (maximumZoomLevelOptical == 1.0 && mBoundService != null && mBoundService.characteristics != null) {
                CameraCharacteristics cameraCharacteristics = mBoundService.characteristics;
                // CONTROL_ZOOM_RATIO_RANGE exists only from API 30. Below that, the bounds stay at
                // their pref values and pinching cannot move past them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Range<Float> zoomRatioRange = cameraCharacteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
                    if (zoomRatioRange != null) {
                        maximumZoomLevelOptical = zoomRatioRange.getUpper();
                        minimumZoomLevelOptical = zoomRatioRange.getLower();
                        // Persisting the bounds lets onStart load them next time, so the camera is
                        // not queried again.
                        mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMax", maximumZoomLevelOptical).apply();
                        mSharedPreferences.edit().putFloat("ZoomPreviewOpticalMin", minimumZoomLevelOptical).apply();
                    }
                }

            }

        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /**
     * Prepares the exposure seekbar for the exposure panel. It switches the service out of full
     * automatic, reads the camera's exposure range, places the stored value on a 0..(max-min)
     * scale, and wires the plus/minus controls to step it by one.
     */
    public final void SetBrighness() {
        int mMaxValue;
        int mMinValue;
        int mCurrentValue;
        String camFromRef;
        try {

            if (mShouldUnbind.get() && mBoundService != null) {

                // Manual exposure only applies outside full automatic mode. This may close and
                // restart the preview through SetAutomaticMode.
                SetAutomaticMode(false);
                try {
                    // A null camera reference falls back to camera "0". Any exception while
                    // reading it gives the same result.
                    if (mBoundService.camFromRef != null) {
                        camFromRef = mBoundService.camFromRef;
                    } else {
                        camFromRef = "0";
                    }

                } catch (Exception ex) {
                    camFromRef = "0";
                }
                mMinValue = 0;
                // If reading the minimum throws, both bounds end up 0. If only the maximum throws,
                // the maximum becomes 0 while the minimum keeps its value.
                try {
                    mMinValue = (int) BVRCamera2APIManager.GetExposureMin(mContext, camFromRef, mSharedPreferences);
                    mMaxValue = (int) BVRCamera2APIManager.GetExposureMax(mContext, camFromRef, mSharedPreferences);
                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                    mMaxValue = 0;
                }
                // The seekbar counts from the minimum, so progress p stands for exposure min+p.
                // For example, min -12 and max 12 give a range of 24.
                int limit = mMaxValue - mMinValue;

                // The default is the middle of the scale: range 24 gives 12, which stands for
                // exposure 0 in that example.
                int def = Math.round((mMaxValue - mMinValue) / 2.0f);
                mCurrentValue = mSharedPreferences.getInt("ExposurePreview", def);
                // A stored progress that would go past the maximum snaps to the end of the scale.
                // For example, with min -12 and max 12, a stored 30 gives -12+30 = 18 > 12, so
                // progress becomes 24.
                if (mMinValue + mCurrentValue > mMaxValue) {
                    mCurrentValue = (int) (limit);
                }

                // A negative stored value is clamped to the start of the scale.
                if (mCurrentValue < 0) {
                    mCurrentValue = 0;
                }
                // The maximum is set before the progress, so the progress is checked against the
                // new range. The menu caller has IsUpdatingPreviewGUI raised here, so the exposure
                // listener ignores these changes.
                seekBarExposure.setMax(limit);
                seekBarExposure.setProgress(mCurrentValue);


                // The listeners are replaced on each call, so the plus/minus buttons always step
                // seekBarExposure by exactly one.
                final ZoomControls zoomControls = rootView.findViewById(R.id.exposure_seekbar_zoom);
                zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        changeSeekbar(seekBarExposure, 1);
                    }
                });
                zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        changeSeekbar(seekBarExposure, -1);
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /**
     * Steps a seekbar by delta within 0..max and then stores its progress under "ExposurePreview",
     * whatever seekbar was passed, before pushing the new parameters to the service. For example,
     * progress 24 of max 24 with delta +1 stays 24, yet it is still stored and pushed.
     */
    public final void changeSeekbar(@NonNull SeekBar seekbar, int delta) {
        int existingProgress = seekbar.getProgress();
        int newProgress = existingProgress + delta;
        // Clamping keeps the step inside the bar. For example, progress 0 with delta -1 stays 0.
        if (newProgress < 0) {
            newProgress = 0;
        } else if (newProgress > seekbar.getMax()) {
            newProgress = seekbar.getMax();
        }
        // setProgress is skipped when nothing changed. When it does run with IsUpdatingPreviewGUI
        // false, the exposure listener also fires and stores, pushes and toasts the same value.
        if (newProgress != existingProgress) {
            seekbar.setProgress(newProgress);
        }
        int CurrentValue = seekbar.getProgress();
        // commit writes synchronously, so the service reads the new value when the push below
        // rebuilds its request.
        mSharedPreferences.edit().putInt("ExposurePreview", CurrentValue).commit();
        if (mBoundService != null) {
            mBoundService.SetBuilderParamsCamera2APIFromPreview();
        }
    }

    /**
     * Grants the premium detection modes to users whose "Is_ExSUB" or "Is_ExPrime" flag is set.
     * Otherwise it starts an activation clock on first use and grants access while the elapsed
     * time stays under 604800000 ms, showing a short toast and returning false after that.
     */
    public final boolean EligableForPremiumContentBaby() {
        long FirstActivationTimeBaby;
        boolean Is_ExSUB = mSharedPreferences.getBoolean("Is_ExSUB", false);
        boolean Is_ExPrime = mSharedPreferences.getBoolean("Is_ExPrime", false);
        // Either stored flag grants access at once and leaves the activation clock untouched.
        if (Is_ExPrime || Is_ExSUB) {
            return true;
        } else {
            FirstActivationTimeBaby = mSharedPreferences.getLong("FirstActivationTimeBaby", 0);

            // A stored 0 means the clock has never started, so the current elapsed-realtime value
            // is saved as the start on the first check.
            if (FirstActivationTimeBaby == 0) {
                FirstActivationTimeBaby = SystemClock.elapsedRealtime();
                mSharedPreferences.edit().putLong("FirstActivationTimeBaby", FirstActivationTimeBaby).commit();
            }

            boolean isUnder24h = false;
            // The difference is measured on SystemClock.elapsedRealtime, the same clock used for
            // the stored start. For example, a start at 1000 ms and a current 2000 ms gives 1000 <
            // 604800000, so access is granted.
            if (SystemClock.elapsedRealtime() - FirstActivationTimeBaby < 604800000) {
                isUnder24h = true;
            }
            if (!isUnder24h) {
                ToastMeVeryShort("Premium features are only available for 24 hours");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the attaching context. Most methods check mContext against null before using it as an
     * Activity.
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Loads the shared preferences, creates the bind flag and the local state copy, and retains
     * the instance. That keeps these fields across configuration changes while the views are
     * recreated.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getContext();
        }
        // Every later pref read uses this instance, so onCreate has to run before any handler
        // fires.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Init);
        // Starts false, so the first onStart after creation always tries to bind.
        mShouldUnbind = new AtomicBoolean(false);

        boolean IsLegacy = mSharedPreferences.getBoolean("IsLegacy", false);
        IsCamera2 = mSharedPreferences.getBoolean("chkcamera2", false);
        setHasOptionsMenu(true);
        // A retained fragment is not recreated on rotation, so mBoundService, previewModeEnm and
        // the zoom fields survive it. onStop and onStart still unbind and rebind around the
        // change.
        setRetainInstance(true);
    }

    /**
     * Replaces the menu with the one for the current preview mode. The Set*Mode methods trigger it
     * through invalidateOptionsMenu.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first avoids stacking a second set of items on top of items from the activity
        // or from an earlier mode.
        menu.clear();
        if (previewModeEnm == PreviewMode.Record) {
            inflater.inflate(R.menu.ultimatepreviewmenu, menu);
        } else if (previewModeEnm == PreviewMode.Motion) {
            inflater.inflate(R.menu.opencvmenu, menu);
        } else if (previewModeEnm == PreviewMode.Image) {
            inflater.inflate(R.menu.snappreviewmenu, menu);
        } else {
            inflater.inflate(R.menu.audiopreviewmenu, menu);
        }
        this.mainMenu = menu;
    }


    /**
     * Inflates the whole camera screen. Views are looked up in onViewCreated and in the service
     * connection.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = getLayoutInflater();
        rootView = localInflater.inflate(R.layout.camera_motiondetection_service_fragment, null);
        // Keeps the display on for as long as this view is attached.
        rootView.setKeepScreenOn(true);
        if (mContext == null) {
            mContext = getContext();
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * After this, mContext is null, so the null checks in the mode setters and toasts skip their
     * work.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Handles every options-menu item. Each camera setting opens a single-choice dialog that
     * stores the choice in prefs and pushes it to the service, the panel items toggle seekbar
     * containers, and most branches require the service to be bound.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        int id = item.getItemId();

        // Shows the motion algorithms with the stored index pre-checked. The clicked index itself
        // is stored, and the service rebuilds its detector.
        if (id == R.id.previewmenu_algo) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {

                    // The pref holds the index as a string. A non-numeric value throws here, and
                    // the outer catch logs it without showing a dialog.
                    String PreferenceValue = mSharedPreferences.getString("settings_motion_algorithm", "0");
                    motiondetectionalgo = Integer.parseInt(PreferenceValue);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String[] arrayAlgo = getResources().getStringArray(R.array.listMotionAlgorithmOptions);

                    builder.setTitle("Algorithm\r\nSeconfd");
                    builder.setSingleChoiceItems(arrayAlgo, motiondetectionalgo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedvalue = arrayAlgo[which];

                            motiondetectionalgo = which;
                            // Stored as a string to match how the pref is read above, before
                            // InitDetector re-reads the settings.
                            mSharedPreferences.edit().putString("settings_motion_algorithm", String.valueOf(which)).commit();
                            if (mBoundService != null) {
                                mBoundService.InitDetector();
                            }
                            try {

                                // Dismisses only a dialog that is still showing in an activity
                                // that is not finishing. The same guard closes most dialogs below.
                                if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                            }

                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_cameramode) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {


                    // A null array means the camera reports no scene modes, so only a toast is
                    // shown.
                    int[] supportedSceneModes = mBoundService.characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                    if (supportedSceneModes == null) {
                        ToastMe(getString(R.string.preview_camera2_no_supported_color_effect));
                    } else {
                        // Sorting sets the display order. The click handler sorts again so that
                        // its label search runs over the same list.
                        Arrays.sort(supportedSceneModes);
                        int currentScene = mSharedPreferences.getInt("SceneModeCamera2", 0);
                        this.supported_SceneMode_entries = new ArrayList<>();


                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

                        int Counter = 0;
                        int selectedCounter = 0;

                        // When the camera does not report DISABLED, its label is inserted first
                        // and the counter starts at 1, so the pre-checked index still matches the
                        // displayed row. For example, supported {1,5} with stored 5 gives rows
                        // [disabled, 1, 5] and checked row 2.
                        if (!Utils.IsArrayContains(CaptureRequest.CONTROL_SCENE_MODE_DISABLED, supportedSceneModes)) {
                            Log.e("BccTAG", "Scene :manual add disabled:" + BVRCamera2APIManager.GetSceneLabel(0) + " val " + CaptureRequest.CONTROL_SCENE_MODE_DISABLED);
                            this.supported_SceneMode_entries.add(BVRCamera2APIManager.GetSceneLabel(CaptureRequest.CONTROL_SCENE_MODE_DISABLED));
                            Counter++;
                        }

                        // A stored scene that is not in the list leaves selectedCounter at 0,
                        // which checks the first row.
                        for (int valueSCene : supportedSceneModes) {
                            if (currentScene == valueSCene) {
                                selectedCounter = Counter;
                            }
                            Counter++;
                            Log.e("BccTAG", "Scene :" + BVRCamera2APIManager.GetSceneLabel(valueSCene) + " val " + valueSCene);
                            this.supported_SceneMode_entries.add(BVRCamera2APIManager.GetSceneLabel(valueSCene));
                        }


                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                        final CharSequence[] items = this.supported_SceneMode_entries.toArray(new String[this.supported_SceneMode_entries.size()]);
                        mBuilder.setTitle(R.string.preview_fragment_select_scene_effect);
                        // The clicked row's label is searched for among the camera's modes. The
                        // inserted disabled row is not among them, so it falls through to the
                        // DISABLED default.
                        mBuilder.setSingleChoiceItems(items, selectedCounter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                final String SelectedLabel = supported_SceneMode_entries.get(item);
                                if (mBoundService == null) {
                                    return;
                                }
                                // Re-read from the service at click time, because the camera may
                                // have changed since the dialog opened.
                                int[] supportedSceneModes = mBoundService.characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                                Arrays.sort(supportedSceneModes);
                                // Used when no mode's label equals the clicked label.
                                int mCurrentValue = CaptureRequest.CONTROL_SCENE_MODE_DISABLED;
                                for (int valSceneMode : supportedSceneModes) {
                                    if (BVRCamera2APIManager.GetSceneLabel(valSceneMode).equals(SelectedLabel)) {
                                        mCurrentValue = valSceneMode;
                                    }
                                }
                                Log.e("BccTAG", "SceneModeCamera2 :" + BVRCamera2APIManager.GetSceneLabel(mCurrentValue) + " val " + mCurrentValue);
                                // Stored before the push below, so the rebuilt request reads the
                                // new scene.
                                mSharedPreferences.edit().putInt("SceneModeCamera2", mCurrentValue).commit();
                                SetAutomaticMode(false);
                                if (mBoundService != null) {
                                    mBoundService.SetBuilderParamsCamera2APIFromPreview();
                                }
                                try {

                                    if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    Log.e("BccTAG", ex.toString());
                                }

                            }
                        });
                        AlertDialog alert = mBuilder.create();
                        alert.show();
                    }

                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }

        } else if (id == R.id.previewmenu_timeout_betweencapture) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {

                    // Stored values are parsed as integers. For example, "1000" becomes 1000,
                    // which is compared as the text "1000" against each entry.
                    String PreferenceValue = mSharedPreferences.getString("listMotionTimeout", "1000");
                    int timeoutValue = Integer.parseInt(PreferenceValue);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String[] arrayTimeout = getResources().getStringArray(R.array.listMotionTimeoutOptions);
                    int CurrentValue = 0;
                    int index = 0;
                    if (arrayTimeout != null) {
                        String valueFromPref = mSharedPreferences.getString("listMotionTimeout", "1000");
                        Integer.parseInt(valueFromPref);

                        // If no entry matches, row 0 stays checked.
                        for (String entry : arrayTimeout) {
                            if ((Integer.toString(timeoutValue)).equals(entry)) {
                                CurrentValue = index;
                            }
                            index++;
                        }
                    }
                    builder.setTitle("Timeout between images");
                    builder.setSingleChoiceItems(arrayTimeout, CurrentValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedvalue = arrayTimeout[which];

                            // The entry text itself is stored, so the dialog entries must be
                            // parseable integers for the next opening.
                            mSharedPreferences.edit().putString("listMotionTimeout", selectedvalue).commit();
                            if (mBoundService != null) {
                                mBoundService.InitDetector();
                            }
                            try {

                                if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                            }
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_audiodetection) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    IsUpdatingPreviewGUI = true;
                    // The visibility of the container decides between closing and opening, so no
                    // separate open flag has to be kept.
                    if (AudioDetectionContainer.getVisibility() == View.VISIBLE) {
                        clearSeekBar();
                    } else {

                        AudioDetectionContainer.setVisibility(View.VISIBLE);
                    }
                    IsUpdatingPreviewGUI = false;
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }


        } else if (id == R.id.previewmenu_colormode) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    int[] supportedColorModes = mBoundService.characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                    if (supportedColorModes == null) {
                        ToastMe(getString(R.string.preview_camera2_no_supported_color_effect));
                    } else {
                        // The sorted order is the row order, and the click handler re-sorts in the
                        // same way to find the label.
                        Arrays.sort(supportedColorModes);
                        int currentColor = mSharedPreferences.getInt("ColorEffectCamera2", CaptureRequest.CONTROL_EFFECT_MODE_OFF);
                        this.supported_ColorMode_entries = new ArrayList<>();
                        int selectedCounter = 0;
                        int counter = 0;
                        for (int valueColor : supportedColorModes) {
                            if (currentColor == valueColor) {
                                selectedCounter = counter;
                            }
                            counter++;
                            this.supported_ColorMode_entries.add(BVRCamera2APIManager.GetColorLabel(valueColor));
                        }
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                        final CharSequence[] items = this.supported_ColorMode_entries.toArray(new String[this.supported_ColorMode_entries.size()]);
                        mBuilder.setTitle(R.string.preview_fragment_select_color_effect);
                        mBuilder.setSingleChoiceItems(items, selectedCounter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                final String SelectedLabel = supported_ColorMode_entries.get(item);
                                if (mBoundService == null) {
                                    return;
                                }
                                int[] supportedColorModes = mBoundService.characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                                Arrays.sort(supportedColorModes);
                                // Used when the clicked label matches no reported effect.
                                int mCurrentValue = CaptureRequest.CONTROL_EFFECT_MODE_OFF;
                                for (int valColorMode : supportedColorModes) {
                                    if (BVRCamera2APIManager.GetColorLabel(valColorMode).equals(SelectedLabel)) {
                                        mCurrentValue = valColorMode;
                                    }
                                }
                                mSharedPreferences.edit().putInt("ColorEffectCamera2", mCurrentValue).commit();
                                SetAutomaticMode(false);
                                if (mBoundService != null) {
                                    mBoundService.SetBuilderParamsCamera2APIFromPreview();
                                }
                                try {

                                    if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    Log.e("BccTAG", ex.toString());
                                }

                            }
                        });
                        AlertDialog alert = mBuilder.create();
                        alert.show();
                    }
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_whitebalance) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    int[] supportedWBModes = mBoundService.characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                    if (supportedWBModes == null) {
                        ToastMe(getString(R.string.preview_camera2_no_supported_white));
                    } else {
                        Arrays.sort(supportedWBModes);
                        // With no stored value, auto is pre-checked if the camera lists it, and
                        // otherwise row 0 is checked.
                        int CurrentValue = mSharedPreferences.getInt("WBModeCamera2", CaptureRequest.CONTROL_AWB_MODE_AUTO);
                        supported_WhiteBalanceMode_entries = new ArrayList<>();
                        int selectedCounter = 0;
                        int counter = 0;

                        Log.e("BccTAG", "TEST D White From refe:" + CurrentValue);
                        for (int valueWB : supportedWBModes) {
                            if (CurrentValue == valueWB) {
                                Log.e("BccTAG", "WhiteB:Selecetd:" + valueWB);
                                selectedCounter = counter;
                            }
                            counter++;
                            supported_WhiteBalanceMode_entries.add(BVRCamera2APIManager.GetWhiteBalanceLabel(valueWB));
                        }
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                        final CharSequence[] items = supported_WhiteBalanceMode_entries.toArray(new String[supported_WhiteBalanceMode_entries.size()]);
                        mBuilder.setTitle(R.string.preview_select_white_effect);
                        mBuilder.setSingleChoiceItems(items, selectedCounter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                final String SelectedLabel = supported_WhiteBalanceMode_entries.get(item);
                                if (mBoundService == null) {
                                    return;
                                }
                                int[] supportedWBModes = mBoundService.characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                                Arrays.sort(supportedWBModes);
                                // Used when the clicked label matches no reported mode.
                                int mCurrentValue = CaptureRequest.CONTROL_AWB_MODE_OFF;
                                for (int valWBMode : supportedWBModes) {
                                    if (BVRCamera2APIManager.GetWhiteBalanceLabel(valWBMode).equals(SelectedLabel)) {
                                        Log.e("BccTAG", "WhiteB:New Value Label:" + SelectedLabel);
                                        mCurrentValue = valWBMode;
                                    }
                                }
                                Log.e("BccTAG", "WhiteB:New Value:" + mCurrentValue);
                                SetAutomaticMode(false);

                                mSharedPreferences.edit().putInt("WBModeCamera2", mCurrentValue).commit();
                                if (mBoundService != null) {
                                    mBoundService.SetBuilderParamsCamera2APIFromPreview();
                                }
                                try {

                                    if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    Log.e("BccTAG", ex.toString());
                                }

                            }
                        });
                        AlertDialog alert = mBuilder.create();
                        alert.show();
                    }

                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_manual) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    IsUpdatingPreviewGUI = true;
                    if (ManualExposureContainer.getVisibility() == View.VISIBLE) {
                        clearSeekBar();
                    } else {
                        ManualExposureContainer.setVisibility(View.VISIBLE);
                    }
                    IsUpdatingPreviewGUI = false;
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_autofocus) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {

                    final BVRCamera2APIManager mgr = new BVRCamera2APIManager(mContext);

                    final CameraAutofocusItem[] list = mgr.GetAutofocusForCurrent();
                    // Keys and display values come from the same list in the same order, so
                    // position i in one matches position i in the other.
                    final CharSequence[] entryKeys = BVRCameraManager.GetKeysFromAutoFocusList(list);
                    final CharSequence[] entries = BVRCameraManager.GetValuesFromAutoFocusList(list);
                    String autofocus_key = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey");
                    // "3" is used when no key is stored for this camera, and it is compared like
                    // any stored key.
                    String autofocus_default_video = "3";
                    String autofocus_value = mSharedPreferences.getString(autofocus_key, autofocus_default_video);
                    Log.e("BccTAG", "TEST  autofocus reference:" + autofocus_value);
                    int selectedIndex = 0;
                    int index = 0;

                    // If no key matches, row 0 stays checked.
                    for (CharSequence entry1KeyVal : entryKeys) {
                        if (autofocus_value.equals(entry1KeyVal)) {
                            Log.e("BccTAG", "Auto:Selecetd:" + entry1KeyVal);
                            selectedIndex = index;
                        }
                        index++;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Auto focus Recording");

                    builder.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String autofocus_key = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey");
                            // The key, not the display text, is stored. The push then rebuilds the
                            // service's request with it.
                            mSharedPreferences.edit().putString(autofocus_key, (String) entryKeys[which]).commit();

                            if (mBoundService != null) {
                                mBoundService.SetBuilderParamsCamera2APIFromPreview();
                            }
                            try {

                                if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                            }
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_autofocus_motion || id == R.id.previewmenu_autofocus_snap) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    final BVRCamera2APIManager mgr = new BVRCamera2APIManager(mContext);

                    final CameraAutofocusItem[] list = mgr.GetAutofocusForCurrent();
                    final CharSequence[] entryKeys = BVRCameraManager.GetKeysFromAutoFocusList(list);
                    final CharSequence[] entries = BVRCameraManager.GetValuesFromAutoFocusList(list);


                    Log.e("BccTAG", "TEST  autofocus snapshot reference:" + mBoundService.selectedAutoFocusForSnapshotting);
                    int selectedIndex = 0;
                    int index = 0;

                    for (CharSequence entry1KeyVal : entryKeys) {
                        // Reads the service field directly, so a null value there throws and the
                        // outer catch logs it without a dialog.
                        if (mBoundService.selectedAutoFocusForSnapshotting.equals(entry1KeyVal)) {
                            Log.e("BccTAG", "Auto:Selecetd:" + entry1KeyVal);
                            selectedIndex = index;
                        }
                        index++;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Auto focus Image capture");

                    builder.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The key is derived at click time from the images variant, separate
                            // from the recording autofocus key.
                            String autofocus_key = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusImagesListKey");

                            mSharedPreferences.edit().putString(autofocus_key, (String) entryKeys[which]).commit();

                            if (mBoundService != null) {
                                mBoundService.SetBuilderParamsCamera2APIFromPreview();
                            }
                            try {

                                if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                            }
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_extention) {
            try {
                MaterialAlertDialogBuilder builder =
                        new MaterialAlertDialogBuilder(getActivity(),
                                R.style.Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
                final String[] arrayOptions = getResources().getStringArray(R.array.listExtentionOptions);

                builder.setTitle("Detection\r\nMode");

                CameraExtensionCharacteristics extensionCharacteristics = null;
                int checkedItem = 0;
                java.util.List<Integer> extensionList = new ArrayList<>();
                List<String> extensionEntries = new ArrayList<>();
                // Extension characteristics exist only from API 31. On older versions the list
                // stays empty and only a toast is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = mSharedPreferences.getString("listprefCamera", "0");
                    try {
                        extensionCharacteristics = cameraManager.getCameraExtensionCharacteristics(cameraId);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    // -1 is the fallback when nothing is stored, and it matches no extension, so
                    // "None" stays checked.
                    extentionmode = mSharedPreferences.getInt("listExtentionMode", -1);

                    if (extensionCharacteristics != null) {
                        extensionList.addAll(extensionCharacteristics.getSupportedExtensions());
                        int index = 0;

                        // "None" always takes row 0, so the supported extensions start at row 1.
                        extensionEntries.add("None");
                        index++;


                        if (extensionList.size() > 0) {
                            // Labels are added in a fixed order, and checkedItem records the row
                            // of the saved extension as each label is placed. For example, with
                            // Auto and HDR supported and HDR saved, the rows are None, Auto, HDR
                            // and the checked row is 2.
                            if (extensionList.contains(CameraExtensionCharacteristics.EXTENSION_AUTOMATIC)) {
                                if (extentionmode == CameraExtensionCharacteristics.EXTENSION_AUTOMATIC) {
                                    checkedItem = index;
                                }
                                extensionEntries.add("Auto");
                                index++;
                            }
                            if (extensionList.contains(CameraExtensionCharacteristics.EXTENSION_BEAUTY)) {
                                if (extentionmode == CameraExtensionCharacteristics.EXTENSION_BEAUTY) {
                                    checkedItem = index;
                                }
                                extensionEntries.add("Beauty");
                                index++;
                            }
                            if (extensionList.contains(CameraExtensionCharacteristics.EXTENSION_BOKEH)) {
                                if (extentionmode == CameraExtensionCharacteristics.EXTENSION_BOKEH) {
                                    checkedItem = index;
                                }
                                extensionEntries.add("Bokeh");
                                index++;
                            }
                            if (extensionList.contains(CameraExtensionCharacteristics.EXTENSION_HDR)) {
                                if (extentionmode == CameraExtensionCharacteristics.EXTENSION_HDR) {
                                    checkedItem = index;
                                }
                                extensionEntries.add("HDR");
                                index++;
                            }

                            if (extensionList.contains(CameraExtensionCharacteristics.EXTENSION_NIGHT)) {
                                if (extentionmode == CameraExtensionCharacteristics.EXTENSION_NIGHT) {
                                    checkedItem = index;
                                }
                                // Night is the last label, so index is not advanced after it.
                                extensionEntries.add("Night");
                            }
                        }

                    }
                }

                // Covers both an API level below 31 and a camera that reports no extensions.
                if (extensionList.size() == 0) {
                    ToastMeVeryShort("No extentions");

                } else {


                    // Rebuilt on each opening. The label at row i is paired with the (i-1)-th
                    // value of extensionList, the order getSupportedExtensions returned.
                    ArrayList<String> entries = new ArrayList<>();
                    listKeysKeys = new ArrayList<>();

                    entries.add("None");
                    listKeysKeys.add(-1);

                    // Runs for each label after "None", so listKeysKeys ends up the same length as
                    // entries.
                    for (int i = 1; i < extensionEntries.size(); i++) {
                        entries.add(extensionEntries.get(i));
                        int selectedInt = extensionList.get(i - 1);
                        listKeysKeys.add(selectedInt);

                    }

                    builder.setSingleChoiceItems(entries.toArray(new CharSequence[entries.size()]), checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int selectedList = -1;

                            // Row 0 keeps -1, meaning no extension.
                            if (which > 0) {
                                selectedList = listKeysKeys.get(which);
                            }
                            mSharedPreferences.edit().putInt("listExtentionMode", selectedList).commit();

                            if (mBoundService != null) {
                                // The service gets the id directly as well as through the pref,
                                // and the camera is reopened so that the extension takes effect.
                                mBoundService.selectedExtentionConfig = selectedList;
                                mBoundService.FlingUpCameraOnPreview(false, false);
                            }
                            if (dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Log.e("BccTAG", e.toString());
                                }
                            }
                        }
                    });
                    builder.setTitle("Extentions");

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }

            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_reset) {
            try {
                if (mShouldUnbind.get()) {
                    if (mBoundService != null) {
                        IsUpdatingPreviewGUI = true;
                        String camFromRef;
                        // A null camera reference falls back to camera "0".
                        if (mBoundService.camFromRef != null) {
                            camFromRef = mBoundService.camFromRef;
                        } else {
                            camFromRef = "0";
                        }

                        camStr = camFromRef;

                        // The range comes from BVRCameraManager here. For example, min -12 and max
                        // 12 give a range of 24.
                        int mMax = (int) BVRCameraManager.GetExposureMax(mContext, camStr, mSharedPreferences);
                        int mMin = (int) BVRCameraManager.GetExposureMin(mContext, camStr, mSharedPreferences);
                        int limit = mMax - mMin;
                        // Half the range, rounded: 24 gives 12. That value is both the seekbar
                        // position and the stored "ExposurePreview".
                        int def = Math.round((limit) / 2.0f);
                        try {

                            seekBarExposure.setMax(limit);
                            seekBarExposure.setProgress(def);
                            mSharedPreferences.edit().putInt("ExposurePreview", def).commit();
                        } catch (Exception ex) {
                            ex.toString();
                        } finally {
                            IsUpdatingPreviewGUI = false;
                        }

                        // Hides every seekbar panel, including an exposure panel that was left
                        // open.
                        clearSeekBar();

                        // Turns automatic mode on, which restarts the preview if it had been off.
                        SetAutomaticMode(true);

                        if (mBoundService != null) {
                            // Runs after the local prefs are reset, so the service's reset sees
                            // the default exposure.
                            mBoundService.ResetToDefaultsFromPreview(false);
                        }
                        ToastMeVeryShort("Values reseted to defaults");
                        IsUpdatingPreviewGUI = false;
                    }
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_rotate) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {

                    String PreferenceValue = mSharedPreferences.getString("listprefOrientation", "90");
                    int CurrentValue = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String[] arrayRotate = getResources().getStringArray(R.array.listOrientationOptions);
                    int index = 0;
                    if (arrayRotate != null) {
                        String valueFromPref = mSharedPreferences.getString("listprefOrientation", "90");
                        // Both spellings of automatic map to the same fixed row.
                        if (valueFromPref.equals("Auto") || valueFromPref.equals("-1")) {
                            CurrentValue = 4;
                        } else {
                            // A non-numeric stored value throws here, and the outer catch logs it
                            // without a dialog.
                            int selectedvalue = Integer.parseInt(valueFromPref);

                            for (String entry : arrayRotate) {
                                if (PreferenceValue.equals(entry)) {
                                    CurrentValue = index;
                                }
                                index++;
                            }
                        }
                    }

                    builder.setTitle("Orientation");
                    builder.setSingleChoiceItems(arrayRotate, CurrentValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedvalue = arrayRotate[which];

                            // The entry text is stored, and the camera is reopened so that the new
                            // orientation applies.
                            mSharedPreferences.edit().putString("listprefOrientation", selectedvalue).commit();
                            if (mBoundService != null) {
                                mBoundService.FlingUpCameraOnPreview(false, false);
                            }
                            try {

                                if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                            }
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_sensetivity) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    IsUpdatingPreviewGUI = true;
                    if (SensetivityContainer.getVisibility() == View.VISIBLE) {
                        clearSeekBar();
                    } else {

                        SensetivityContainer.setVisibility(View.VISIBLE);
                    }
                    IsUpdatingPreviewGUI = false;
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_threshold) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {

                    String PreferenceValue = mSharedPreferences.getString("listMotionPixelThreashold", "0");
                    // The pref is read with default "0". That parsed value drives the row search
                    // below.
                    motionPixelThreashold = Integer.parseInt(PreferenceValue);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final String[] arrayThreshold = getResources().getStringArray(R.array.listMotionPixelThresholdOptions);
                    int CurrentValue = 0;
                    int index = 0;
                    if (arrayThreshold != null) {
                        String valueFromPref = mSharedPreferences.getString("listMotionPixelThreashold", "25");
                        // A stored "0" skips the search and leaves the default row 0 checked. For
                        // example, a stored "40" checks the row whose text is "40".
                        if (Integer.parseInt(valueFromPref) != 0) {
                            for (String entry : arrayThreshold) {
                                if ((Integer.toString(motionPixelThreashold)).equals(entry)) {
                                    CurrentValue = index;
                                }
                                index++;
                            }
                        }
                    }
                    builder.setTitle("Threshold");
                    builder.setSingleChoiceItems(arrayThreshold, CurrentValue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedvalue = arrayThreshold[which];
                            // Row 0 keeps "0" in the pref and 25 in the field, so the next opening
                            // checks row 0 again.
                            if (which == 0) {
                                motionPixelThreashold = 25;
                                mSharedPreferences.edit().putString("listMotionPixelThreashold", "0").commit();
                            } else {
                                motionPixelThreashold = Integer.valueOf(selectedvalue);
                                mSharedPreferences.edit().putString("listMotionPixelThreashold", selectedvalue).commit();
                            }
                            if (mBoundService != null) {
                                mBoundService.InitDetector();
                            }
                            try {

                                if (mContext != null && dialog != null && ((Dialog) dialog).isShowing() && !(((Activity) mContext).isFinishing())) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                            }
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_zoom) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    IsUpdatingPreviewGUI = true;
                    if (ZoomContainer.getVisibility() == View.VISIBLE) {
                        clearSeekBar();
                    } else {
                        // Runs while IsUpdatingPreviewGUI is raised, so the setProgress inside
                        // does not reach any listener logic that respects the flag.
                        SetZoom();
                        ZoomContainer.setVisibility(View.VISIBLE);
                    }
                    IsUpdatingPreviewGUI = false;
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.previewmenu_exposure) {
            try {
                if (mShouldUnbind.get() && mBoundService != null) {
                    IsUpdatingPreviewGUI = true;
                    if (ExposureContainer.getVisibility() == View.VISIBLE) {
                        clearSeekBar();
                    } else {
                        // Reads the exposure range and may restart the preview. The visibility
                        // change waits for it to finish.
                        SetBrighness();
                        ExposureContainer.setVisibility(View.VISIBLE);
                    }
                    IsUpdatingPreviewGUI = false;
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else if (id == R.id.detectionmode) {
            // When access is refused, the check itself shows the toast and no dialog opens.
            if (EligableForPremiumContentBaby()) {
                MaterialAlertDialogBuilder builder =
                        new MaterialAlertDialogBuilder(getActivity(),
                                R.style.Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog);
                final String[] arrayOptions = getResources().getStringArray(R.array.listOpenCVDetectionModeOptions);

                builder.setTitle("Detection\r\nMode");
                builder.setSingleChoiceItems(arrayOptions, opencvdetectionmode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedvalue = arrayOptions[which];

                        opencvdetectionmode = which;
                        // Stored as a string, because onStart and the service parse this pref with
                        // Integer.parseInt.
                        mSharedPreferences.edit().putString("listOpenCVDetectionMode", String.valueOf(which)).commit();

                        if (mBoundService != null) {
                            // Force the service to reload the detection model
                            mBoundService.IsInit = false;
                            mBoundService.InitOnceInitialize = false;
                            mBoundService.InitOnce();
                            mBoundService.opencvdetectionmode = Integer.parseInt(mBoundService.mSharedPreferences.getString("listOpenCVDetectionMode", "0"));
                            mBoundService.remoteModel = null;
                            mBoundService.tensorDownloaded = false;
                            mBoundService.tensorLoadOnce = false;
                            mBoundService.AppendLogDebug("Detection model reload force");
                        }
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                Log.e("BccTAG", e.toString());
                            }
                        }
                    }
                });


                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }

        // Returns true for every item, handled or not, so menu dispatch stops at this fragment.
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((Activity) mContext).isFinishing();
    }

    /**
     * Left empty: EasyPermissions re-runs the start method annotated with the matching request
     * code once all of its permissions are granted.
     */
    @Override
    public final void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Shows a short toast only while an activity is attached and not finishing. Failures are
     * logged.
     */
    public final void ToastMe(String msg) {
        try {
            FragmentActivity act = getActivity();
            if (act != null && !act.isFinishing()) {
                try {
                    // On API 25 only, ToastCompat is used, and its bad-token listener logs the
                    // message.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        ToastCompat toastCompat = ToastCompat.makeText(mContext, msg, Toast.LENGTH_SHORT);
                        toastCompat.setBadTokenListener(badToast -> Log.e("BccTAG", msg));
                        toastCompat.show();
                    } else {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", "ToastMe::" + ex.toString());
        }
    }

    /**
     * Like ToastMe, but it cancels the toast after 1000 ms, so the message stays up for about a
     * second at most.
     */
    public final void ToastMeVeryShort(String msg) {
        try {
            FragmentActivity act = getActivity();
            if (act != null && !act.isFinishing()) {
                try {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        ToastCompat toastCompat = ToastCompat.makeText(mContext, msg, Toast.LENGTH_SHORT);
                        toastCompat.setBadTokenListener(badToast -> Log.e("BccTAG", msg));
                        toastCompat.show();
                        // The Handler uses the calling thread's looper, so this method has to be
                        // called on a looper thread such as the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toastCompat.cancel();
                            }
                        }, 1000);
                    } else {
                        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                        toast.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toast.cancel();
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", "CameraMotionFragment::" + ex.toString());
        }
    }

    /**
     * Starts motion detection once the motion permissions are held. Otherwise it asks for them
     * under request code 2996, and the annotation makes EasyPermissions call this method again
     * after a grant.
     */
    @AfterPermissionGranted(2996)
    private void MotionDetectionFragmentBigButtonStartWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStringsMotionDetection(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            // The button shows "..." and stays disabled until the poll sees MotionDetection and
            // enables it with the stop label.
            btnMotionDetectionCamera.setText("...");
            txtMotionDetection.setText("");
            btnMotionDetectionCamera.setEnabled(false);


            // Recording modes and the WebRTC or filter-camera modes are turned off in prefs before
            // the service starts, with a toast for each one changed.
            if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", false).commit();
                ToastMeVeryShort("Switching from baby monitoring to recording");
            }
            if (mSharedPreferences.getBoolean("chkFilterCamera", false)) {
                mSharedPreferences.edit().putBoolean("chkFilterCamera", false).commit();
                ToastMeVeryShort("Switching from filter camera");
            }
            // The action string selects what the service does on onStartCommand.
            Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
            i.setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection");

            // From API 26 a background-capable start has to go through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BVRApplication.context.startForegroundService(i);
            } else {
                BVRApplication.context.startService(i);
            }

            // Binds only if not bound already, so a running connection keeps its poll.
            AppInitBindIfRunnging();

        } else {
            String message = "Background camera needs camera, audio and external storage permissions for motion detection";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                message = "Camera, audio & notification permission are needed for Android 13 or higher";
            }
            // The rationale dialog uses the platform OK and Cancel strings in the app's chip
            // style.
            PermissionHelper<Fragment> permissionHelper = PermissionHelper.newInstance(this);
            String positiveButton = permissionHelper.getContext().getString(android.R.string.ok);
            String negativeButton = permissionHelper.getContext().getString(android.R.string.cancel);
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 2996, perms)
                    .setRationale(message)
                    .setPositiveButtonText(positiveButton)
                    .setNegativeButtonText(negativeButton)
                    .setTheme(R.style.Widget_App_Chip)
                    .build());
        }
    }


    /**
     * Starts recording once the recording permissions are held. Otherwise it asks for them under
     * request code 2994.
     */
    @AfterPermissionGranted(2994)
    private void CameraFragmentBigButtonStartWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStrings(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            try {
                // The local state is marked as starting before the service answers. The poll
                // replaces it once the service reports a different state.
                mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Recording_Init;
                btnRecordCamera.setPressed(true);

                txtOverlay.setText("");
                btnRecordCamera.setEnabled(false);
                btnRecordCamera.setText("...");
                if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                    mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", false).commit();
                    ToastMeVeryShort("Switching from baby monitoring to recording");
                }

                if (mSharedPreferences.getBoolean("chkFilterCamera", false)) {
                    mSharedPreferences.edit().putBoolean("chkFilterCamera", false).commit();
                    ToastMeVeryShort("Switching from filter camera");
                }
                Intent intent = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
                intent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndRecord");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(intent);
                } else {
                    BVRApplication.context.startService(intent);
                }
                AppInitBindIfRunnging();
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
                btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                btnRecordCamera.setPressed(false);
            }

        } else {
            String message = "Camera& audio permissions are needed for recording";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                message = "Camera, audio & notifications permissions are needed for Android 13 or higher";
            }
            PermissionHelper<Fragment> permissionHelper = PermissionHelper.newInstance(this);
            String positiveButton = permissionHelper.getContext().getString(android.R.string.ok);
            String negativeButton = permissionHelper.getContext().getString(android.R.string.cancel);
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 2994, perms)
                    .setRationale(message)
                    .setPositiveButtonText(positiveButton)
                    .setNegativeButtonText(negativeButton)
                    .setTheme(R.style.Widget_App_Chip)
                    .build());
        }
    }

    /**
     * Starts the audio sensor once the permissions are held. Otherwise it uses the short
     * EasyPermissions request form with request code 2997.
     */
    @AfterPermissionGranted(2997)
    private void AudioSensorFragmentBigButtonStartWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStrings(mContext);

        if (EasyPermissions.hasPermissions(mContext, perms)) {
            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.AudioSensor;
            btnAudioSensor.setText(mContext.getResources().getString(R.string.camera_button_audio_stop));
            Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
            i.setAction("com.selvitro.backgroundcapturecamera.action.StartAudioSensorService");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BVRApplication.context.startForegroundService(i);
            } else {
                BVRApplication.context.startService(i);
            }

            AppInitBindIfRunnging();

        } else {
            // A grant re-runs this method through its annotation.
            EasyPermissions.requestPermissions(this, "Camera & Audio Permissions required", 2997, perms);
        }
    }

    /**
     * Starts the snapshot listener once the snapshot permissions are held. Otherwise it asks for
     * them under request code 2995.
     */
    @AfterPermissionGranted(2995)
    private void SnapshotFragmentBigButtonStartWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStringsSnapshotting(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init;
            btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot_stop));
            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init;
            if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", false).commit();
                ToastMeVeryShort("Switching from baby monitoring to recording");
            }
            String action = "com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListener";
            // The continuous switch chooses between single and continuous snapshot actions.
            if (swContinous.isChecked()) {
                action = "com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerContinuousSnapshoting";
            }

            Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);

            // HDR and OCR switch states travel as extras, so the service gets them with this
            // start.
            i.putExtra("swSnapshotHdr", swHDR.isChecked());
            i.putExtra("swSnapshotOCR", swOCR.isChecked());
            i.setAction(action);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BVRApplication.context.startForegroundService(i);
            } else {
                BVRApplication.context.startService(i);
            }

            AppInitBindIfRunnging();
        } else {
            String message = "Camera, external and storage notification permission are needed";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                message = "Camera & notification permission are needed for Android 13 or higher";
            }
            PermissionHelper<Fragment> permissionHelper = PermissionHelper.newInstance(this);
            String positiveButton = permissionHelper.getContext().getString(android.R.string.ok);
            String negativeButton = permissionHelper.getContext().getString(android.R.string.cancel);
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 2995, perms)
                    .setRationale(message)
                    .setPositiveButtonText(positiveButton)
                    .setNegativeButtonText(negativeButton)
                    .setTheme(R.style.Widget_App_Chip)
                    .build());
        }
    }

    /**
     * Returns the service to plain preview. When the service runs, it is sent StartPreviewService
     * directly. When it does not, it is started with FakeBind and bound, and the stored
     * startIntent is sent once the connection arrives.
     */
    @AfterPermissionGranted(2993)
    private void PreviewServiceFragmentBigButtonStartWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStringsPreview(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            try {
                // Covers a call that comes before onCreate has loaded the prefs.
                if (mSharedPreferences == null) {
                    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                }
                if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                    mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", false).commit();
                    ToastMeVeryShort("Switching from baby monitoring to recording");
                }
                try {
                    // Kept in the field because onServiceConnected sends it later on the fake-bind
                    // path.
                    startIntent = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
                    startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartPreviewService");
                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                }

                // A running service is switched to preview directly. This is how the stop handlers
                // end a recording, motion or snapshot session.
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        BVRApplication.context.startForegroundService(startIntent);
                    } else {
                        BVRApplication.context.startService(startIntent);
                    }
                } else {
                    if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                        mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", false).commit();
                        ToastMeVeryShort("Switching from baby monitoring to recording");
                    }
                    if (mSharedPreferences.getBoolean("chkFilterCamera", false)) {
                        mSharedPreferences.edit().putBoolean("chkFilterCamera", false).commit();
                        ToastMeVeryShort("Switching from filter camera");
                    }
                    // FakeBind is sent with a plain startService, so a service exists for
                    // DoBindning to connect to. Binding uses no auto-create flag.
                    Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
                    i.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");

                    BVRApplication.context.startService(i);
                    DoBindning();
                }
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else {
            String message = "Camera & notifications permissions are needed for preview";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                message = "Camera & notifications permissions are needed for Android 13 or higher";
            }
            PermissionHelper<Fragment> permissionHelper = PermissionHelper.newInstance(this);
            String positiveButton = permissionHelper.getContext().getString(android.R.string.ok);
            String negativeButton = permissionHelper.getContext().getString(android.R.string.cancel);

            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 2993, perms)
                    .setRationale(message)
                    .setPositiveButtonText(positiveButton)
                    .setNegativeButtonText(negativeButton)
                    .setTheme(R.style.Widget_App_Chip)
                    .build());
        }
    }


    /**
     * Opens the app-settings dialog, with request code 16061, only when some denied permission can
     * no longer be requested. Other denials are left alone.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms)) {
            Context context = getContext();
            new AppSettingsDialog.Builder(CameraMainServiceFragment.this)
                    .setRationale(context.getString(R.string.rationale_ask_again))
                    .setTitle(context.getString(R.string.title_settings_dialog))
                    .setPositiveButton(context.getString(android.R.string.ok))
                    .setNegativeButton(context.getString(android.R.string.cancel))
                    .setRequestCode(16061)
                    .build()
                    .show();
        }
    }

    /**
     * Forwards the system result to EasyPermissions, which calls the denied callback or re-runs
     * the annotated start method for that request code.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Reloads the zoom bounds, the detection and extension modes and the flash setting from prefs,
     * then binds to the service if possible.
     */
    @Override
    public final void onStart() {
        super.onStart();
        try {
            // Read on every start, so a change to this pref applies the next time the screen
            // returns.
            areYouCrazySamsung = mSharedPreferences.getBoolean("pref_test_samsungdoublecamera", false);


            zoomLevelOptical = mSharedPreferences.getFloat("ZoomPreviewOptical", 1);
            // A stored maximum of 1 makes the first touch query the camera's real zoom range.
            maximumZoomLevelOptical = mSharedPreferences.getFloat("ZoomPreviewOpticalMax", 1);
            minimumZoomLevelOptical = mSharedPreferences.getFloat("ZoomPreviewOpticalMin", 1);

            // A non-numeric stored mode throws, and the catch skips the remaining loads in this
            // block.
            String valueFromPref = mSharedPreferences.getString("listOpenCVDetectionMode", "0");
            opencvdetectionmode = Integer.parseInt(valueFromPref);

            extentionmode = mSharedPreferences.getInt("listExtentionMode", 0);
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }

        IsShowFlashIcon = mSharedPreferences.getBoolean("chkFlashOnRecordingFragment", false);

        // The views from onViewCreated already exist at this point, so the buttons it disables are
        // non-null.
        AppInitBindIfRunnging();
        swAudioDetection.setChecked(mSharedPreferences.getBoolean("chkaudiodetectionenabled", false));
    }

    /**
     * Binds to the service unless a bind is already pending or active. A running service is bound
     * directly, and a stopped one is started through the preview path, which binds itself.
     */
    public final void AppInitBindIfRunnging() {
        if (!mShouldUnbind.get()) {
            // All start buttons stay disabled until the connection re-enables them for an active
            // state, or until the poll's SetButtonsPreviewMode runs.
            btnMotionDetectionCamera.setEnabled(false);
            btnSnapshotCamera.setEnabled(false);
            btnRecordCamera.setEnabled(false);
            btnAudioSensor.setEnabled(false);
            if (MainService.IS_ACTIVITY_RUNNING == true) {

                // Clearing the stored intent keeps onServiceConnected from sending a second start
                // to a service that is already running.
                startIntent = null;
                DoBindning();
            } else {
                // With the service not running, this takes the FakeBind branch and keeps
                // startIntent for the connection.
                PreviewServiceFragmentBigButtonStartWithPermission();
            }

        }
    }


    /**
     * Switches the screen to recording: only the record button is visible, the snapshot and audio
     * containers are hidden, the panels are closed and the recording menu is loaded.
     */
    public final void SetRecordingMode() {
        if (mContext != null) {
            IsUpdatingPreviewGUI = true;
            ((RelativeLayout) rootView.findViewById(R.id.snapshot_continue_container)).setVisibility(View.GONE);
            ((RelativeLayout) rootView.findViewById(R.id.audio_detection_container)).setVisibility(View.GONE);

            // Set before invalidateOptionsMenu below, so the rebuild picks the recording menu.
            previewModeEnm = PreviewMode.Record;

            final ImageButton SnapButton = rootView.findViewById(R.id.btnSnapshotSnapshot);

            SnapButton.setVisibility(View.GONE);
            clearSeekBar();
            btnMotionDetectionCamera.setVisibility(View.GONE);
            btnSnapshotCamera.setVisibility(View.GONE);
            btnRecordCamera.setVisibility(View.VISIBLE);
            SnapButton.setVisibility(View.GONE);
            btnAudioSensor.setVisibility(View.GONE);
            ((Activity) mContext).invalidateOptionsMenu();
            // Released after all visibility and seekbar changes have finished.
            IsUpdatingPreviewGUI = false;
        }
    }

    /** The audio sensor's mode, as the screen shows it while the service listens: only its button. */
    public final void SetAudioSensorMode() {
        // Does nothing once the fragment is detached, because mContext is then null.
        if (mContext != null) {
            IsUpdatingPreviewGUI = true;
            ((RelativeLayout) rootView.findViewById(R.id.snapshot_continue_container)).setVisibility(View.GONE);
            // Picks the audio menu, which is the fallback branch of onCreateOptionsMenu.
            previewModeEnm = PreviewMode.Audio;
            SnapButton.setVisibility(View.GONE);
            clearSeekBar();
            btnMotionDetectionCamera.setVisibility(View.GONE);
            btnSnapshotCamera.setVisibility(View.GONE);
            btnRecordCamera.setVisibility(View.GONE);
            btnAudioSensor.setVisibility(View.VISIBLE);
            ((Activity) mContext).invalidateOptionsMenu();
            IsUpdatingPreviewGUI = false;
        }
    }

    /**
     * Switches the screen to motion detection: only the motion button is visible, the shutter is
     * hidden and the motion menu is loaded. In portrait, the sensitivity panel also opens for some
     * detection modes.
     */
    public final void SetMotionDetectionMode() {
        if (mContext != null) {
            IsUpdatingPreviewGUI = true;


            ((RelativeLayout) rootView.findViewById(R.id.snapshot_continue_container)).setVisibility(View.GONE);


            previewModeEnm = PreviewMode.Motion;
            btnMotionDetectionCamera.setVisibility(View.VISIBLE);
            btnSnapshotCamera.setVisibility(View.GONE);
            SnapButton.setVisibility(View.GONE);
            ((ImageButton) rootView.findViewById(R.id.btnSnapshotSnapshot)).setVisibility(View.GONE);
            btnRecordCamera.setVisibility(View.GONE);
            btnAudioSensor.setVisibility(View.GONE);
            clearSeekBar();
            // In landscape the sensitivity panel is not opened here. In portrait it opens for
            // modes below 5 or from 13 up. For example, mode 7 leaves it closed and mode 13 opens
            // it.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if (opencvdetectionmode < 5 || opencvdetectionmode >= 13) {
                    ((RelativeLayout) rootView.findViewById(R.id.motion_container)).setVisibility(View.VISIBLE);
                }
            }

            ((Activity) mContext).invalidateOptionsMenu();
            IsUpdatingPreviewGUI = false;
        }
    }

    /**
     * Hides all five seekbar panels if any of them is visible. It needs the containers found in
     * onViewCreated and throws if it runs before that.
     */
    public final void clearSeekBar() {
        if (ExposureContainer.getVisibility() == View.VISIBLE
                || ZoomContainer.getVisibility() == View.VISIBLE
                || SensetivityContainer.getVisibility() == View.VISIBLE
                || ManualExposureContainer.getVisibility() == View.VISIBLE
                || AudioDetectionContainer.getVisibility() == View.VISIBLE) {
            ExposureContainer.setVisibility(View.GONE);
            ZoomContainer.setVisibility(View.GONE);
            SensetivityContainer.setVisibility(View.GONE);
            ManualExposureContainer.setVisibility(View.GONE);
            AudioDetectionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the service to stop if it was only previewing or in the middle of stopping. It then
     * unbinds, marks the fragment as not connected, stops the poll and resets the buttons.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (mShouldUnbind != null && mShouldUnbind.get() && mBoundService != null) {
            // Recording, motion detection, snapshot listening and audio states are not in this
            // list, so those sessions keep running in the service after the screen stops.
            if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stopping
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping) {
                Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
                i.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(i);
                } else {
                    BVRApplication.context.startService(i);
                }
            }
            // Overwritten a few lines below with NotConneted, which is the state the next onStart
            // begins from.
            mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Stopped);
        }
        try {
            // unbindService is called only after a successful bind, and mIsBound is cleared first
            // so that a repeat onStop does not unbind twice.
            if (mIsBound) {
                mIsBound = false;
                BVRApplication.context.unbindService(mServiceConnection);
            }
        } catch (Exception ex) {
            Log.e("BccTAG", "Error unbinding:: " + ex.toString());
        }
        // Cleared regardless, so the next onStart binds again.
        mShouldUnbind.set(false);
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
        // Stops the poll loop, including any re-post it has already scheduled.
        if (handler != null) {
            handler.removeCallbacks(updateTask);
        }
        // Leaves every start button enabled and unpressed with its default label for the next
        // visit.
        SetButtonsPreviewMode();
    }

    /**
     * Puts all four start buttons back to their idle look. The audio button's label is the literal
     * "Start" instead of a string resource.
     */
    public final void SetButtonsPreviewMode() {
        btnMotionDetectionCamera.setEnabled(true);
        btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect));
        btnMotionDetectionCamera.setPressed(false);


        btnSnapshotCamera.setEnabled(true);
        btnSnapshotCamera.setPressed(false);
        btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot));


        btnRecordCamera.setEnabled(true);
        btnRecordCamera.setPressed(false);
        btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));

        btnAudioSensor.setEnabled(true);
        btnAudioSensor.setPressed(false);
        btnAudioSensor.setText("Start");
    }


    /**
     * Binds to the running service with the StartAndBind action. The compare-and-set makes sure
     * only one bind request is in flight at a time.
     */
    public final void DoBindning() {
        try {
            Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
            i.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
            // Succeeds only while no bind is pending or active, so repeated calls do nothing until
            // onStop or a disconnect clears the flag.
            if (mShouldUnbind.compareAndSet(false, true)) {
                // Flags 0 means no BIND_AUTO_CREATE, so this bind does not create the service. The
                // callers start it with an intent first.
                if (BVRApplication.context.bindService(i, mServiceConnection, 0)) {
                    mShouldUnbind.set(true);
                    mIsBound = true;
                } else {
                    // A refused bind clears the flag again, so a later call can retry.
                    mShouldUnbind.set(false);
                }
            }

        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /**
     * Finds every control and attaches its handler. It ends by selecting the camera item in the
     * bottom bar, so the screen starts in image mode.
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtMotionDetection = rootView.findViewById(R.id.txtMotiondetection);
        // Reads the display metrics. Neither these metrics nor the orientation below is used
        // further in this method.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        int orientation = mContext.getResources().getConfiguration().orientation;

        mGraphicOverlay = view.findViewById(R.id.graphic_overlay);

        boolean allowsnapshot = mSharedPreferences.getBoolean("chkallowsnapshot", false);

        btnMotionDetectionCamera = rootView.findViewById(R.id.btnMotiondetectionCamera);
        btnRecordCamera = rootView.findViewById(R.id.btnRecordingCamera);

        btnFlashLight = rootView.findViewById(R.id.btnFlashlight);

        // The flash button only sends the "Flip" action to a service that is both running and
        // bound.
        btnFlashLight.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (MainService.IS_ACTIVITY_RUNNING && mShouldUnbind.get()) {
                            Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
                            i.setAction("com.selvitro.backgroundcapturecamera.action.Flip");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                BVRApplication.context.startForegroundService(i);
                            } else {
                                BVRApplication.context.startService(i);
                            }

                        }
                    }
                }
        );


        btnPause = rootView.findViewById(R.id.btnpause);

        // Toggles pause and resume from the local state copy. On API levels below 24 the button
        // does nothing.
        btnPause.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Only a local state of Recording sends Pause. Any other state,
                            // including Recording_Pause, sends Resume, and the icon changes even
                            // when the service is not reachable.
                            if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                                if (MainService.IS_ACTIVITY_RUNNING && mShouldUnbind.get()) {
                                    Intent i = new Intent(BVRApplication.context.getApplicationContext(), com.selvitro.backgroundcapturecamera.MainService.class);
                                    i.setAction("com.selvitro.backgroundcapturecamera.action.Pause");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        BVRApplication.context.startForegroundService(i);
                                    } else {
                                        BVRApplication.context.startService(i);

                                    }
                                }
                                btnPause.setImageResource(R.drawable.btn_resume);
                            } else {
                                if (MainService.IS_ACTIVITY_RUNNING && mShouldUnbind.get()) {
                                    Intent i = new Intent(BVRApplication.context.getApplicationContext(), com.selvitro.backgroundcapturecamera.MainService.class);
                                    i.setAction("com.selvitro.backgroundcapturecamera.action.Resume");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        BVRApplication.context.startForegroundService(i);
                                    } else {
                                        BVRApplication.context.startService(i);

                                    }

                                }
                                btnPause.setImageResource(R.drawable.btn_pause);
                            }
                        }
                    }
                }
        );

        btnSnapshotCamera = rootView.findViewById(R.id.btnSnapshotCamera);

        // Stops motion detection when the local state says it runs or is starting, and starts it
        // otherwise.
        btnMotionDetectionCamera.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        MainServiceTimeStampEnum.MainServiceState lastState = mainServiceState.mEnmState;
                        if (lastState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || lastState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init || lastState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                            // Marks the local state as stopping before switching the service to
                            // preview. If the screen stops before the poll sees another state,
                            // onStop then sends StopAndKill.
                            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping;
                            PreviewServiceFragmentBigButtonStartWithPermission();

                            btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect));
                            ((GalleryActivity) requireActivity()).ShowInterstitialAds();
                            if (txtMotionDetection != null) {
                                txtMotionDetection.setText("");
                            }

                        } else {
                            MotionDetectionFragmentBigButtonStartWithPermission();
                        }
                    }
                }
        );
        // Starts recording from preview or listening, and stops it from recording or paused. Taps
        // in any other state, such as Recording_Init, are ignored.
        btnRecordCamera.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening) {
                            CameraFragmentBigButtonStartWithPermission();
                        } else if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause) {
                            // Marks the local state as stopping, then switches the service back to
                            // preview, which ends the recording.
                            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Recording_Stopping;
                            PreviewServiceFragmentBigButtonStartWithPermission();
                            ((GalleryActivity) requireActivity()).ShowInterstitialAds();
                        }

                    }
                }
        );


        // Starts the snapshot listener from plain preview and stops it while it listens. Other
        // states ignore the tap.
        btnSnapshotCamera.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        MainServiceTimeStampDTO stampDTO = mainServiceState;
                        MainServiceTimeStampEnum.MainServiceState stampEnum = stampDTO.mEnmState;
                        if (stampEnum == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                            SnapshotFragmentBigButtonStartWithPermission();
                        } else {
                            if (stampEnum == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot || stampEnum == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting) {
                                mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping;
                                PreviewServiceFragmentBigButtonStartWithPermission();
                                ((GalleryActivity) requireActivity()).ShowInterstitialAds();
                            }
                        }
                    }
                }
        );
        btnAudioSensor = rootView.findViewById(R.id.btnAudioSensor);

        // Starts the audio sensor from plain preview. In audio, recording or snapshot states it
        // switches the service back to preview, and other states ignore the tap.
        btnAudioSensor.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        MainServiceTimeStampDTO stampDTO = mainServiceState;
                        MainServiceTimeStampEnum.MainServiceState stampEnum = stampDTO.mEnmState;
                        if (stampEnum == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                            AudioSensorFragmentBigButtonStartWithPermission();
                        } else {
                            if (stampEnum == MainServiceTimeStampEnum.MainServiceState.AudioSensor || stampEnum == MainServiceTimeStampEnum.MainServiceState.AudioRecording || stampEnum == MainServiceTimeStampEnum.MainServiceState.Recording || stampEnum == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot || stampEnum == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting) {
                                PreviewServiceFragmentBigButtonStartWithPermission();
                            }

                        }
                    }
                }
        );

        SnapButton = rootView.findViewById(R.id.btnSnapshotSnapshot);
        // Asks a running, bound service for one snapshot, with the current HDR and OCR switch
        // states.
        SnapButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (MainService.IS_ACTIVITY_RUNNING && mShouldUnbind.get()) {
                            Intent i = new Intent(BVRApplication.context, com.selvitro.backgroundcapturecamera.MainService.class);
                            i.setAction("com.selvitro.backgroundcapturecamera.action.MakeSnapshotFromCameraFragment");
                            i.putExtra("swSnapshotHdr", swHDR.isChecked());
                            i.putExtra("swSnapshotOCR", swOCR.isChecked());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                BVRApplication.context.startForegroundService(i);
                            } else {
                                BVRApplication.context.startService(i);
                            }

                        }
                    }
                }
        );


        bottomNavigationView = view.findViewById(R.id.bottom_nav);
        // Each bottom-bar item switches the screen layout for its mode without starting anything
        // in the service. Returning true marks the item as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                String itemIDstring = String.valueOf(item.getItemId());
                int selectedITEMId = item.getItemId();

                if (selectedITEMId == R.id.bottombaritem_detection) {
                    SetMotionDetectionMode();
                    return true;

                } else if (selectedITEMId == R.id.bottombaritem_record) {
                    SetRecordingMode();
                    return true;

                } else if (selectedITEMId == R.id.bottombaritem_audio) {
                    SetAudioSensorMode();
                    return true;

                } else if (selectedITEMId == R.id.bottombaritem_camera) {

                    // Rebuilds the image layout: the snapshot container and shutter are shown,
                    // only the snapshot start button is visible, and the menu switches to the
                    // snapshot one.
                    if (mContext != null) {
                        IsUpdatingPreviewGUI = true;
                        ((RelativeLayout) rootView.findViewById(R.id.snapshot_continue_container)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) rootView.findViewById(R.id.audio_detection_container)).setVisibility(View.GONE);

                        final ImageButton SnapButton = rootView.findViewById(R.id.btnSnapshotSnapshot);

                        SnapButton.setVisibility(View.VISIBLE);
                        clearSeekBar();
                        previewModeEnm = PreviewMode.Image;
                        btnMotionDetectionCamera.setVisibility(View.GONE);
                        btnSnapshotCamera.setVisibility(View.VISIBLE);
                        btnRecordCamera.setVisibility(View.GONE);
                        SnapButton.setVisibility(View.VISIBLE);
                        btnAudioSensor.setVisibility(View.GONE);
                        ((Activity) mContext).invalidateOptionsMenu();
                        IsUpdatingPreviewGUI = false;
                    }
                    return true;
                }
                return false;
            }
        });


        // These containers are what clearSeekBar and the panel toggles act on, so they must be
        // found before any of those can run.
        ExposureContainer = rootView.findViewById(R.id.exposure_container);
        AudioDetectionContainer = rootView.findViewById(R.id.audio_detection_container);
        ManualExposureContainer = rootView.findViewById(R.id.manual_exposure_container);
        ISOContainer = rootView.findViewById(R.id.iso_container);
        ZoomContainer = rootView.findViewById(R.id.zoom_container);
        seekBarExposure = rootView.findViewById(R.id.exposure_seekbar);
        SeekBar seekBarExposureTime = rootView.findViewById(R.id.exposure_time_seekbar);

        SensetivityContainer = rootView.findViewById(R.id.motion_container);

        // Clearing first drops any listener left over from an earlier view before the new one is
        // attached.
        seekBarExposure.setOnSeekBarChangeListener(null);
        seekBarExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Programmatic changes made by the fragment itself are ignored. The flag is then
                // raised so that this handler cannot re-enter itself.
                if (IsUpdatingPreviewGUI) {
                    return;
                }
                if (mShouldUnbind.get()) {
                    if (mBoundService != null) {

                        IsUpdatingPreviewGUI = true;
                        String camFromRef;
                        if (mBoundService.camFromRef != null) {
                            camFromRef = mBoundService.camFromRef;
                        } else {
                            camFromRef = "0";
                        }

                        camStr = camFromRef;
                        // The minimum turns the progress back into an exposure value, only for the
                        // toast.
                        int mMin = (int) BVRCameraManager.GetExposureMin(mContext, camStr, mSharedPreferences);
                        try {
                            mSharedPreferences.edit().putInt("ExposurePreview", progress).commit();

                            if (mBoundService != null) {
                                mBoundService.SetBuilderParamsCamera2APIFromPreview();
                            }
                            // Shows the real exposure value. For example, min -12 with progress 15
                            // shows "Exposure:3".
                            ToastMeVeryShort("Exposure:" + String.valueOf(mMin + progress));
                        } catch (Exception ex) {
                            ex.toString();
                        } finally {
                            IsUpdatingPreviewGUI = false;
                        }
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

        btnSwitchCamera = rootView.findViewById(R.id.switch_camera);
        swContinous = rootView.findViewById(R.id.swSnapshotContinuous);

        swHDR = rootView.findViewById(R.id.swHdr);
        swOCR = rootView.findViewById(R.id.swOCR);
        // Reopens the service's camera with the first flag true and closes the panels, whose
        // ranges may not fit the new camera.
        btnSwitchCamera.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mShouldUnbind.get()) {
                            if (mBoundService != null) {
                                if (mBoundService != null) {
                                    mBoundService.FlingUpCameraOnPreview(true, false);
                                }
                                clearSeekBar();
                            }
                        }
                    }
                }
        );

        swAudioDetection = rootView.findViewById(R.id.swAudioDetection);
        // The switch is hidden when the pref "chkcamera2" was false at onCreate. Otherwise it
        // reflects and stores "chkaudiodetectionenabled".
        if (!IsCamera2) {
            swAudioDetection.setVisibility(View.GONE);
        } else {
            swAudioDetection.setChecked(mSharedPreferences.getBoolean("chkaudiodetectionenabled", false));
            swAudioDetection.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // The new state is stored before the push, so the rebuilt request
                            // reads it.
                            mSharedPreferences.edit().putBoolean("chkaudiodetectionenabled", swAudioDetection.isChecked()).commit();
                            if (mBoundService != null) {
                                mBoundService.SetBuilderParamsCamera2APIFromPreview();
                            }
                        }
                    }
            );
        }


        txtMotion = rootView.findViewById(R.id.txtmotionValueCamera2api);
        TextView motionLabel = rootView.findViewById(R.id.txtmotionlabelCamera2api);
        seekBarMotion = rootView.findViewById(R.id.seekbarmotionCamera2api);
        // The stored sensitivity seeds the field, the label and the seekbar position, with 15000
        // as the default.
        int defaultval = mSharedPreferences.getInt("settings_motionSensetivity", 15000);
        motionsensetivityFromSeekbar = defaultval;
        txtMotion.setText(String.valueOf(defaultval));
        seekBarMotion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // Skipped during programmatic updates. Otherwise the progress is stored, shown,
                // scaled for the service and followed by a detector rebuild.
                if (IsUpdatingPreviewGUI) {
                    return;
                }
                if (mShouldUnbind.get() && mBoundService != null) {
                    IsUpdatingPreviewGUI = true;
                    try {
                        motionsensetivityFromSeekbar = progress;
                        mSharedPreferences.edit().putInt("settings_motionSensetivity", progress).commit();

                        txtMotion.setText(String.valueOf(motionsensetivityFromSeekbar));

                        // Scales 0..15000 down to 0..3000 in integer arithmetic. For example,
                        // 15000 gives 3000, 7500 gives 1500 and 4 gives 0.
                        mBoundService.motionSensetivityOpenCV = (progress * 3000) / 15000;

                        if (mBoundService != null) {
                            mBoundService.InitDetector();
                        }

                    } catch (Exception ex) {
                        ex.toString();
                    } finally {
                        IsUpdatingPreviewGUI = false;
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
        // No service is bound yet at this point in the view's creation, so the listener's bind
        // check makes it return without storing anything.
        seekBarMotion.setProgress(defaultval);
        // Handles touches on the whole screen, which mean different things by mode: motion mode
        // draws a motion area, the areYouCrazySamsung setting moves the texture area, and
        // otherwise two fingers zoom while a long single press focuses.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {


                // The down point is one corner and the current point the other, so the area
                // follows the finger during the move and is final on release.
                if (previewModeEnm == PreviewMode.Motion) {
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            p1X = x;
                            p1Y = y;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mBoundService != null) {
                                mBoundService.DrawMotionArea(p1X, p1Y, x, y);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mBoundService != null) {
                                mBoundService.DrawMotionArea(p1X, p1Y, x, y);
                            }
                            break;
                    }

                } else if (areYouCrazySamsung) {
                    // Every event shifts the touch point by 75 pixels on each axis. For example, a
                    // touch at (300,500) becomes (225,425). Moves and releases pass it to the
                    // service.
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            p1X = x - 75;
                            p1Y = y - 75;
                            break;
                        case MotionEvent.ACTION_UP:
                            p1X = x - 75;
                            p1Y = y - 75;
                            if (mBoundService != null) {
                                mBoundService.MoveTextureAreaOnPreview(p1X, p1Y);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            p1X = x - 75;
                            p1Y = y - 75;
                            if (mBoundService != null) {
                                mBoundService.MoveTextureAreaOnPreview(p1X, p1Y);
                            }
                            break;
                    }
                } else {
                    try {
                        // Makes sure the zoom bounds are known before the pinch step uses them.
                        CheckIfOpticalZoomInit();
                        // Any event with exactly two pointers counts as a pinch step, whatever its
                        // action type.
                        if (event.getPointerCount() == 2) {
                            float currentFingerSpacing = 0;


                            // Straight-line distance between the two fingers, in view pixels.
                            currentFingerSpacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                            // The first two-finger event only records the spacing, because there
                            // is nothing to compare it with yet.
                            if (fingerSpacing != 0) {
                                float currentZoomLevelOptical = zoomLevelOptical;
                                // Each event that changes the spacing moves zoom by at most 0.05
                                // toward the bounds, not in proportion to how far the fingers
                                // moved.
                                float deltaOptical = 0.05f;
                                if (currentFingerSpacing > fingerSpacing) {
                                    // Near the top, the step shrinks to reach the maximum exactly.
                                    // For example, zoom 9.98 with maximum 10 gives a gap of 0.02,
                                    // so zoom becomes 10.
                                    float maxMinusZoom = (maximumZoomLevelOptical - currentZoomLevelOptical);
                                    if (maxMinusZoom > deltaOptical) {
                                        zoomLevelOptical = currentZoomLevelOptical + deltaOptical;
                                    } else {
                                        zoomLevelOptical = currentZoomLevelOptical + maxMinusZoom;
                                    }
                                } else if (currentFingerSpacing < fingerSpacing) {
                                    // Near the bottom, the step stops at the minimum. For example,
                                    // zoom 1.03 with minimum 1.0 gives 0.98, which is below the
                                    // minimum, so zoom becomes 1.0.
                                    float newValue = currentZoomLevelOptical - deltaOptical;
                                    if (newValue < minimumZoomLevelOptical) {
                                        zoomLevelOptical = currentZoomLevelOptical - (currentZoomLevelOptical - minimumZoomLevelOptical);
                                    } else {
                                        zoomLevelOptical = currentZoomLevelOptical - deltaOptical;
                                    }
                                }
                                // The new zoom is stored before the push, so the service's request
                                // rebuild reads it.
                                mSharedPreferences.edit().putFloat("ZoomPreviewOptical", zoomLevelOptical).commit();
                                if (mBoundService != null) {
                                    mBoundService.SetBuilderParamsCamera2APIFromPreview();
                                }
                            }

                            fingerSpacing = currentFingerSpacing;

                        } else {
                            // The masked action is used here, so only the primary finger's down
                            // and up are seen.
                            switch (event.getActionMasked()) {
                                case MotionEvent.ACTION_DOWN:
                                    mLastClickDown = SystemClock.elapsedRealtime();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A press held for 400 ms or longer focuses on the release
                                    // point. For example, down at 10000 ms and up at 10450 ms
                                    // gives 450, which triggers focus.
                                    long difference = SystemClock.elapsedRealtime() - mLastClickDown;
                                    if (difference >= 400) {
                                        mLastClickDown = 0;
                                        FocusToPoint(event);
                                    }
                                    break;
                            }
                        }

                    } catch (Exception ex) {
                    }
                }
                // Every touch is consumed, so views underneath never receive these events.
                return true;
            }
        });
        bottomNavigationView.setSelectedItemId(R.id.bottombaritem_camera);

    }

    /**
     * Starts autofocus on a 300-pixel square of the sensor around the touch point. It writes the
     * region and AF start trigger into the service's shared request builder and reissues the
     * repeating request on the session that matches the service state.
     */
    public final void FocusToPoint(MotionEvent event) {
        MainService service = mBoundService;
        if (service == null) {
            return;
        }

        try {
            int state = service.ServiceState;
            // Only service states 150, 30 and 60 continue. For any other state, nothing is
            // changed.
            if (state != 150 && state != 30 && state != 60) {
                return;
            }
            boolean isMeteringSupported;
            try {
                // A camera reporting zero AF regions cannot meter a point. A missing key throws,
                // and the catch counts that as unsupported.
                isMeteringSupported = service.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) >= 1;
            } catch (Exception ex) {
                service.AppendLogError(ex.toString());
                isMeteringSupported = false;
            }
            if (!isMeteringSupported) {
                service.AppendLogDebug("MainService::Meterring is not suported");
                return;
            }
            Rect rect = service.characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The sensor is rotated relative to the preview: touch x maps onto the sensor height, touch y onto its width
            int sensorY = (int) (event.getX() / service.autoTexturePreview.getWidth() * rect.height());
            int left = Math.max((int) (event.getY() / service.autoTexturePreview.getHeight() * rect.width()) - 150, 0);
            // Subtracting 150 centres the 300-pixel square on the touch point, and Math.max keeps
            // left and top from going below zero. For example, preview 1080x1920, touch (540,960)
            // and sensor 4000x3000 give left 1850 and top 1350.
            int top = Math.max(sensorY - 150, 0);
            service.AppendLogDebug("MainService::Meteriing:" + left + " FROM "
                    + service.autoTexturePreview.getWidth() + " y: " + top + " from "
                    + service.autoTexturePreview.getHeight() + " 300 300");
            // 999 is the metering weight, just under the Camera2 maximum of 1000. The rectangle is
            // also kept in the service's focusAreaTouch.
            MeteringRectangle focusArea = service.focusAreaTouch = new MeteringRectangle(left, top, 300, 300, 999);
            service.mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
            service.mCaptureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            service.mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            // These settings are written into the builder the service keeps reusing, so they stay
            // in effect for later request builds until something overwrites them.
            service.mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        } catch (Exception ex) {
            service.AppendLogError(ex.toString());
            return;
        }

        try {
            int state = service.ServiceState;
            // In state 30 the recording session gets the new request. With no session, only an
            // error is logged.
            if (state == 30 || state == 130) {
                CameraCaptureSession recordingSession = service.mRecordingSession;
                if (recordingSession != null) {
                    recordingSession.setRepeatingRequest(service.mCaptureRequestBuilder.build(), null, service.mBackgroundHandler);
                } else {
                    service.AppendLogError("Something went wrtong::FocusToPoint::ServiceState::" + service.ServiceState);
                }
            } else if (state == 150 || state == 60) {
                CameraCaptureSession previewSession = service.mPreviewSession;
                if (previewSession != null) {
                    previewSession.setRepeatingRequest(service.mCaptureRequestBuilder.build(), null, service.mBackgroundHandler);
                } else {
                    service.AppendLogError("Something went wrtong::FocusToPoint::ServiceState::" + service.ServiceState);
                }
            }
        } catch (Exception ex) {
            try {
                service.AppendLogError(ex.toString());
            } catch (Exception ex2) {
                service.AppendLogError(ex2.toString());
                return;
            }
        }

        // The toast is shown even if reissuing the request failed and was only logged.
        try {
            service.ToastMeShort("Autofocus was set to area");
        } catch (Exception ex) {
            service.AppendLogError(ex.toString());
        }
    }

    /**
     * Polls the service on the fragment's handler and updates the screen when the service's state
     * differs from the fragment's copy. It re-posts itself every 500 ms until it is removed.
     */
    public class UpdateTask implements Runnable {
        private final CameraMainServiceFragment lv;
        MainServiceTimeStampDTO mainServiceTimeStampDTO = null;

        public UpdateTask(CameraMainServiceFragment lv) {
            this.lv = lv;
        }

        /**
         * A missing service skips the work but still re-posts, so polling resumes by itself once a
         * connection sets mBoundService.
         */
        public void run() {
            if (mBoundService != null) {
                try {
                    // A null result throws on the next line, and the outer catch prints it. The
                    // re-post below still runs.
                    mainServiceTimeStampDTO = mBoundService.getTimestamp();
                    // Buttons and layout change only on a state change, so button changes made
                    // between polls survive until the service's state moves.
                    if (mainServiceTimeStampDTO.mEnmState != mainServiceState.mEnmState) {
                        try {
                            // The copy is replaced first, so button handlers running after this
                            // poll see the service's state.
                            mainServiceState = mainServiceTimeStampDTO;
                            // States missing from this chain, such as Init or the post-process
                            // states, only update the copy.
                            if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Init || mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause) {
                                SetRecordingMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                                SetRecordingMode();
                                btnRecordCamera.setEnabled(true);
                                btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_button_stop));
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init) {
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                                btnSnapshotCamera.setEnabled(true);
                                btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot_stop));
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess) {
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess_MultipleSnap) {
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting) {
                                btnSnapshotCamera.setEnabled(true);
                                btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot_stop));
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection) {
                                btnMotionDetectionCamera.setEnabled(true);
                                btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect_stop));
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init) {
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess_Finished) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stopping) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stoppping_PostProcess_Start) {
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stoppping_PostProcess_Finished) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stoppping_PostProcess_Error) {
                                SetButtonsPreviewMode();
                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {

                            } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor || mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioRecording) {

                                btnAudioSensor.setEnabled(true);
                                btnAudioSensor.setText(mContext.getResources().getString(R.string.camera_button_audio_stop));
                            }
                            // The flash icon follows the service's ShouldTurnOnFlashLight flag,
                            // and only while the screen option "chkFlashOnRecordingFragment" is
                            // on. Otherwise the button is hidden.
                            if (IsShowFlashIcon) {
                                if (mainServiceTimeStampDTO.ShouldTurnOnFlashLight) {
                                    btnFlashLight.setImageResource(R.drawable.flash_on);
                                    // The old Camera API torch is switched directly only for
                                    // non-Camera2 use below API 21.
                                    if (!IsCamera2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mBoundService != null && mBoundService.mCamera != null) {
                                        Camera.Parameters params = mBoundService.mCamera.getParameters();
                                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                        mBoundService.mCamera.setParameters(params);

                                    }

                                } else {
                                    btnFlashLight.setImageResource(R.drawable.flash_off);
                                    if (!IsCamera2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mBoundService != null && mBoundService.mCamera != null) {
                                        Camera.Parameters params = mBoundService.mCamera.getParameters();
                                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                        mBoundService.mCamera.setParameters(params);
                                    }
                                }

                                // On Camera2, the flash change is pushed to the service's request.
                                if (Utils.IsCamera2_API(mContext)) {
                                    mBoundService.SetBuilderParamsCamera2APIFromPreview();
                                }
                            } else {
                                try {
                                    btnFlashLight.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    Log.e("BccTAG", ex.toString());
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("BccTAG", ex.toString());
                        }
                    }

                    // Builds the status text for the current state on every poll, not only on a
                    // state change.
                    StringBuilder sb = new StringBuilder();
                    // Counters are appended only when positive. For example, cnt 3 and
                    // cntMaxImages 10 give the init text followed by "::3::10".
                    if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Init) {
                        sb.append(getString(R.string.recording_init));
                        if (mainServiceTimeStampDTO.cnt > 0) {
                            sb.append("::" + String.valueOf(mainServiceTimeStampDTO.cnt));
                        }
                        if (mainServiceTimeStampDTO.cntMaxImages > 0) {
                            sb.append("::" + String.valueOf(mainServiceTimeStampDTO.cntMaxImages));
                        }
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stopping) {
                        // Stopping states use the service's own text as the status.
                        sb.append(mainServiceTimeStampDTO.txt);
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                        sb.append(getString(R.string.recording_in_progress));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                        sb.append(getString(R.string.listening_snapshot));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening) {
                        sb.append(getString(R.string.listening));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init) {
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init) {
                        sb.append(getString(R.string.listening));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess) {
                        // Frame counts are added only when positive. For example, cnt 2 and max 5
                        // give " frame:2 max frames:5".
                        sb.append(getString(R.string.snapshot_postprocessing));
                        if (mainServiceTimeStampDTO.cnt > 0) {
                            sb.append(" frame:" + String.valueOf(mainServiceTimeStampDTO.cnt));
                        }
                        if (mainServiceTimeStampDTO.cntMaxImages > 0) {
                            sb.append(" max frames:" + String.valueOf(mainServiceTimeStampDTO.cntMaxImages));
                        }
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess_MultipleSnap) {
                        sb.append(getString(R.string.snapshot_multiplesnap));
                        if (mainServiceTimeStampDTO.cnt > 0) {
                            sb.append(" frame:" + String.valueOf(mainServiceTimeStampDTO.cnt));
                        }
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping) {
                        sb.append(mainServiceTimeStampDTO.txt);
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting) {
                        sb.append(getString(R.string.snapshot_init_continouus));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init) {
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection) {
                        sb.append(getString(R.string.motiondetection_detecting));

                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init) {
                        sb.append(getString(R.string.motiondetection_init));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping) {
                        sb.append(getString(R.string.motiondetection_stopping));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess_Finished) {
                        sb.append(getString(R.string.snapshot_postprocess_finished));

                        // Writes the service's result text into the overlay, whatever is already
                        // there.
                        int draw_count = 1;
                        if (txtOverlay != null && mainServiceTimeStampDTO.txt != null && mainServiceTimeStampDTO.txt.length() > 0) {

                            // Runs only while the overlay reports more lines than draw_count. Each
                            // pass clears the view and sets the result text again.
                            while (txtOverlay.getLineCount() > draw_count) {
                                txtOverlay.setText("");
                                txtOverlay.setLineSpacing(0, 1.2f);

                                String a = txtOverlay.getText().toString();
                                txtOverlay.setText(a + mainServiceTimeStampDTO.txt);
                                draw_count++;
                            }
                            // When the loop never ran, the text is set directly.
                            if (draw_count == 1) {
                                txtOverlay.setText(mainServiceTimeStampDTO.txt);
                            }

                        }


                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stoppping_PostProcess_Start) {
                        sb.append(getString(R.string.recording_postprocess_start));
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stoppping_PostProcess_Finished) {
                        sb.append(getString(R.string.recording_postprocess_finished));


                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stoppping_PostProcess_Error) {
                        sb.append(getString(R.string.recording_postprocess_error));

                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause) {
                        sb.append(getString(R.string.camera_fragment_pause));

                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {
                        sb.append(getString(R.string.motiondetection_detecting));

                        // The same overlay update as for finished snapshots, here for
                        // recording-with-motion results.
                        int draw_count = 1;
                        if (txtOverlay != null && mainServiceTimeStampDTO.txt != null && mainServiceTimeStampDTO.txt.length() > 0) {

                            while (txtOverlay.getLineCount() > draw_count) {
                                txtOverlay.setText("");
                                txtOverlay.setLineSpacing(0, 1.2f);

                                String a = txtOverlay.getText().toString();
                                txtOverlay.setText(a + mainServiceTimeStampDTO.txt);
                                draw_count++;
                            }
                            if (draw_count == 1) {
                                txtOverlay.setText(mainServiceTimeStampDTO.txt);
                            }

                        }
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Finished) {
                        // Appends each new motion result to the motion text with a space.
                        if (mainServiceTimeStampDTO.txt != null && mainServiceTimeStampDTO.txt.length() > 0) {


                            String a = txtMotionDetection.getText().toString();
                            int maxLines = 50;

                            String final_string = a + " " + mainServiceTimeStampDTO.txt;
                            // Passes the text through Utils.limitLines with a limit of 50, so the
                            // text stays bounded as results accumulate.
                            final_string = Utils.limitLines(final_string, maxLines);
                            txtMotionDetection.setText(final_string);


                        }


                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.NotConneted) {

                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.Stopped) {
                    } else if (mainServiceTimeStampDTO.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor) {
                        sb.append(getString(R.string.listening));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // Reschedules itself after the whole update, including after a caught exception, so
            // only removeCallbacks ends the loop.
            handler.postDelayed(this, 500);
        }

    }
}
