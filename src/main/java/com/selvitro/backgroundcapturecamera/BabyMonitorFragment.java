/*
 * Runs the baby monitor screen. It binds to MainService, starts it with an action intent chosen
 * from the two switches and saved preferences, and shows the service state on the big start/stop
 * button, the two button rows and the video views. Control flows from the big button to the
 * permission check, then StartIntent, DoBindning and onServiceConnected, which hands over the
 * views and starts a 1 s poll that feeds UpdateGUI. The connection callbacks, click handlers and
 * poll task share mShouldUnbind, mBoundService and mainServiceState. A command button acts only
 * while MainService.IS_ACTIVITY_RUNNING and mShouldUnbind are both true, and onStop unbinds and
 * stops the poll.
 */
package com.selvitro.backgroundcapturecamera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.utils.SettingsUtils;
import com.selvitro.backgroundcapturecamera.webrtccall.BabyPreferencesCodecAlertDialog;
import com.selvitro.backgroundcapturecamera.webrtccall.BabyPreferencesMotionAlertDialog;
import com.selvitro.backgroundcapturecamera.webrtccall.BabyPreferencesQRCreateAlertDialog;
import com.selvitro.backgroundcapturecamera.webrtccall.BabyPreferencesStreamAlertDialog;
import com.selvitro.backgroundcapturecamera.webrtccall.CodecDismissClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.CodecHardwareAccCheckedListener;
import com.selvitro.backgroundcapturecamera.webrtccall.CodecLevelControlCheckedListener;
import com.selvitro.backgroundcapturecamera.webrtccall.CodecNoProcessingCheckedListener;
import com.selvitro.backgroundcapturecamera.webrtccall.CodecSaveClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.MotionDismissClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.MotionPhoneCheckedListener;
import com.selvitro.backgroundcapturecamera.webrtccall.MotionSaveClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.MotionWebcamCheckedListener;
import com.selvitro.backgroundcapturecamera.webrtccall.QrCancelClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.QrCreateClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.StreamDismissClickListener;
import com.selvitro.backgroundcapturecamera.webrtccall.StreamSaveClickListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import id.ionbit.ionalert.IonAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

import org.webrtc.SurfaceViewRenderer;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class BabyMonitorFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Uses the looper of the thread that constructs the fragment. The poll task runs on it and
     * touches views, so that thread has to be the main thread. RestartPolling, AppUnBindIfRunnging
     * and the task itself all post to or remove from this one handler.
     */
    public final Handler handler = new Handler();
    /**
     * Holds the last state the screen accepted. UpdateGUI compares each polled state against it
     * and keeps it in place of transient or error states. The big button's click handler reads it
     * to choose between start and stop. It is reset to NotConneted on unbind and set to
     * PreviewService_Init when a start begins.
     */
    public MainServiceTimeStampDTO mainServiceState;
    public Button btnCamera;
    public ImageButton btnSwitch;
    public TextView txtCamera = null;

    public ImageButton btnRecordingBaby, btnFlashLight, btnMotion, btnCameraSnapshot, btnQRCode = null, btnQRCreate = null, btnRecordTarget, btnFlipTarget;
    public TextView txtlabel = null, txtlabel2 = null;
    /**
     * swParent picks cloud (checked) or Wi-fi. swParent2 picks the parent role (checked) or the
     * baby camera role. onViewCreated restores both from preferences and saves them on each click.
     */
    public SwitchMaterial swParent, swParent2;
    /**
     * The two rows of command buttons. Only one of them is meant to be visible at a time, and
     * linearPageNumber says which one.
     */
    public LinearLayout linear = null, linear2 = null;
    /**
     * elapsedRealtime of the last accepted big-button tap. A tap within 2000 ms of it is ignored.
     */
    public long mLastClickTime = 0;
    /**
     * img shows still frames when not streaming, and the two SurfaceViewRenderers show video when
     * streaming. SetGUI passes all of them to the bound service.
     */
    public ImageView img = null, imgrecordingicon = null, imgeaudioicon = null;
    public SurfaceViewRenderer localVideoView, remoteVideoView;
    public View rootView = null;
    /**
     * Incremented by UpdateGUI on polls where the service looks stuck. It is reset to 0 only when
     * a limit is passed and a stop is forced, so the two checks in UpdateGUI share one running
     * count.
     */
    public int notConnectingCounter = 0;
    // To check if the service is bound or not
    public AtomicBoolean mShouldUnbind;
    /**
     * True from a successful bindService until unbindService, even while disconnected.
     */
    private boolean mIsBound = false;
    // Bound service instance used to send commands
    public MainService mBoundService;
    /**
     * A local toggle for the remote record command, flipped on each tap of btnRecordingBaby. It is
     * never read back from the service.
     */
    public boolean IsRecording = false;
    /**
     * 0 shows the first button row (linear) and 1 shows the second (linear2). The two switch
     * buttons set it, and it is used to restore the same page whenever the rows are shown again.
     */
    public int linearPageNumber = 0;
    /**
     * Read from chkConfig at each start. It helps choose the start action, and it decides whether
     * UpdateGUI hides or shows the button rows.
     */
    public boolean IsViewer = true;
    /**
     * A local toggle that alternates the motion button between sending BabyMotionStart and
     * BabyPreview.
     */
    public boolean IsMotionRemoteBaby = false;
    /**
     * The action intent built by the start flow. When it is non-null, onServiceConnected treats
     * the bind as a start request and sends it as a foreground service start. While it is null, a
     * bind only observes a service that is already running.
     */
    public Intent startIntent = null;
    /**
     * Reread from chkWebRTCDirectStream in onStart and onViewCreated. True shows the video
     * surfaces, and false shows the still image and allows the button rows.
     */
    public boolean IsStream = true;

    /**
     * DoBindning and AppUnBindIfRunnging use this one connection object, and unbindService must
     * get the same instance that was bound.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {

        // The binder is dead. Drop the reference and clear the flag so no command goes to it;
        // AppUnBindIfRunnging still unbinds the registered connection.
        @Override
        public void onBindingDied(ComponentName name) {
            try {
                ServiceConnection.super.onBindingDied(name);
                Log.e("BccTAG", "CameraFragment::" + "onBindingDied");
                mBoundService = null;
                if (mShouldUnbind != null) {

                    mShouldUnbind.set(false);
                }


            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }
        }

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // Because we have bound to an explicit
                // service that is running in our own process, we can
                // cast its IBinder to a concrete class and directly access it.
                mBoundService = ((MainService.MyBinder) service).getService();
                // Marks the fragment as bound, so the click handlers and the poll task may now
                // call into mBoundService.
                mShouldUnbind.set(true);
                // A snapshot of the service state, used to decide whether the start went through.
                // Any state other than Stopped or PreviewService_Init continues the setup. Those
                // two states unbind instead.
                MainServiceTimeStampDTO aState = mBoundService.getTimestamp();

                if (startIntent != null) {

                    if (mContext != null) {
                        // The service is told the start comes from the GUI before the foreground
                        // start request. On API 26 and above, ContextCompat.startForegroundService
                        // calls startForegroundService, and the service must then call
                        // startForeground within a short time. Below 26 it falls back to
                        // startService.
                        mBoundService.StartForegroundFromGUI(false);
                        ContextCompat.startForegroundService(mContext, startIntent);
                        if ((aState.mEnmState != MainServiceTimeStampEnum.MainServiceState.Stopped) && (aState.mEnmState != MainServiceTimeStampEnum.MainServiceState.PreviewService_Init)) {

                            // Cloud mode: the QR pairing controls are hidden, and swParent2
                            // chooses between the parent and baby camera roles.
                            if (swParent.isChecked()) {
                                btnQRCreate.setVisibility(View.GONE);
                                btnQRCode.setVisibility(View.GONE);
                                txtlabel.setVisibility(View.GONE);
                                txtlabel2.setVisibility(View.GONE);
                                // Saves the role so swParent2 comes back the same way in the next
                                // session.
                                mSharedPreferences.edit().putBoolean("IsFCMBabyParent", swParent2.isChecked()).apply();
                                // Gives the service the image and video views it draws into.
                                mBoundService.SetGUI(img, imgrecordingicon, imgeaudioicon, localVideoView, remoteVideoView);
                                // In cloud mode only the still image is shown, and both video
                                // surfaces are removed from layout.
                                img.setVisibility(View.VISIBLE);
                                remoteVideoView.setVisibility(View.GONE);
                                localVideoView.setVisibility(View.GONE);
                                // Parent role: registers with the service, then sends a separate
                                // StartListening start to it.
                                if (swParent2.isChecked()) {
                                    mBoundService.IsAssetWearOS = true;
                                    mBoundService.IsBabyFCMCameraNotParent = false;
                                    mBoundService.RegisterAllOnStart();
                                    Intent BroadcastIntent = new Intent(BVRApplication.context, MainService.class);
                                    BroadcastIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");
                                    // startForegroundService exists only from Android 8.0, so
                                    // older versions use a plain startService.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        BVRApplication.context.startForegroundService(BroadcastIntent);
                                    } else {
                                        BVRApplication.context.startService(BroadcastIntent);

                                    }

                                } else {
                                    // Baby camera role: registers with the service and calls
                                    // FlingUpCameraOnPreview(false, false) instead of sending
                                    // another start.
                                    mBoundService.IsAssetWearOS = true;
                                    mBoundService.IsBabyFCMCameraNotParent = true;
                                    mBoundService.RegisterAllOnStart();
                                    mBoundService.FlingUpCameraOnPreview(false, false);

                                }

                            } else {


                                // Wi-fi mode: the QR scan and create controls and their labels
                                // stay available for pairing.
                                btnQRCreate.setVisibility(View.VISIBLE);

                                btnQRCode.setVisibility(View.VISIBLE);
                                txtlabel.setVisibility(View.VISIBLE);
                                txtlabel2.setVisibility(View.VISIBLE);
                                // When received video is turned off in the stream preferences, the
                                // remote surface is hidden with INVISIBLE. It keeps its layout
                                // space, unlike GONE.
                                if (!mSharedPreferences.getBoolean("SwitchWebRTCRecVideo", true)) {
                                    remoteVideoView.setVisibility(View.INVISIBLE);

                                }

                                mBoundService.SetGUI(img, imgrecordingicon, imgeaudioicon, localVideoView, remoteVideoView);


                                // Only when neither viewer nor stream mode is set is
                                // FlingUpCameraOnPreview called before connecting.
                                if (IsViewer == false && IsStream == false) {

                                    mBoundService.FlingUpCameraOnPreview(false, false);
                                }
                                // Forces baby monitoring mode on. commit writes synchronously,
                                // unlike apply, so the value is stored before StartAndConnect
                                // runs.
                                if (!mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                                    mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", true).commit();
                                    toastMe("Switching to baby monitoring mode");

                                }

                                mBoundService.StartAndConnect(getActivity());
                            }


                            // The button rows are shown for non-stream sessions and for the cloud
                            // parent role, restoring the page last chosen. The bottom preference
                            // bar is hidden for these sessions.
                            if ((IsStream == false) || (swParent2.isChecked())) {
                                if ((linearPageNumber == 0)) {
                                    linear.setVisibility(View.VISIBLE);
                                    linear2.setVisibility(View.INVISIBLE);
                                } else {
                                    linear.setVisibility(View.INVISIBLE);
                                    linear2.setVisibility(View.VISIBLE);
                                }
                                BottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottom_nav);
                                bottomNavigationView.setVisibility(View.GONE);
                            }

                            // Replaces any running poll with a fresh one, so only one update loop
                            // posts to handler.
                            RestartPolling();
                        } else {
                            // The service state after the start request was Stopped or
                            // PreviewService_Init, so the fragment unbinds and resets the big
                            // button.
                            AppUnBindIfRunnging();

                        }
                    }


                } else {
                    // A screen bound to a service that already runs (created after it started)
                    // hands over its views and polls it, so the screen shows the running session.
                    mBoundService.SetGUI(img, imgrecordingicon, imgeaudioicon, localVideoView, remoteVideoView);
                    RestartPolling();
                }
            } catch (Exception e) {

                // Failures are only logged. Any flags or views changed before the throw keep their
                // new values.
                Log.e("BccTAG", e.toString());
            }

        }

        // Called when the connection with the service is unexpectedly disconnected
        public void onServiceDisconnected(ComponentName className) {
            try {
                // Clearing mBoundService and mShouldUnbind stops the click handlers and the poll
                // from calling into the lost service. mIsBound is not touched, so
                // AppUnBindIfRunnging still unbinds the registered connection.
                mBoundService = null;
                if (mShouldUnbind != null) {

                    mShouldUnbind.set(false);
                }
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }

        }
    };
    /**
     * The single poll task currently posted on handler. It is kept so RestartPolling and
     * AppUnBindIfRunnging can remove it by reference.
     */
    public BabyMonitorFragmentUpdateTask updateTask;

    /**
     * Starts the 1 s poll of the service. The old task is removed before it is replaced. Without
     * this its reference would be lost, and it would keep polling every second with nothing left
     * to remove it.
     */
    private void RestartPolling() {
        if (handler != null) {
            handler.removeCallbacks(updateTask);
        }
        updateTask = new BabyMonitorFragmentUpdateTask(BabyMonitorFragment.this);
        // post runs the first update at once, and after that the task reposts itself every 1000
        // ms.
        handler.post(updateTask);
    }
    /**
     * The activity, cached by the poll task the first time getActivity() returns non-null. The
     * task skips its GUI update while this is null.
     */
    public FragmentActivity act;
    /**
     * Set in onAttach and cleared in onDetach. Several methods fall back to BVRApplication.context
     * or getContext() when it is null.
     */
    public Context mContext;
    public SharedPreferences mSharedPreferences;
    /**
     * Created in onViewCreated if still null, and read in onStart, which runs after onViewCreated.
     */
    public SettingsUtils utils;

    /**
     * Checks the needed permissions and starts the baby monitor service
     */
    @AfterPermissionGranted(1990)
    private void CameraFragmentBigButtonStartWithPermission() {
        // Falls back to the application context while detached, so the preference reads below
        // still have a context.
        Context hsContext = (mContext == null) ? BVRApplication.context : mContext;
        SharedPreferences hsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(hsContext);
        boolean hsExtractPreview = hsSharedPreferences.getBoolean("chkConfig", false);
        boolean uploadIsFtp = hsSharedPreferences.getBoolean("chkBabySendImages", false);
        boolean uploadIsDrive = hsSharedPreferences.getBoolean("chkBabySendImages", false);

        // All needed permissions are collected into one request. The list grows with the platform
        // version.
        ArrayList<String> permissionsQ = new ArrayList<String>();
        permissionsQ.add(Manifest.permission.CAMERA);
        permissionsQ.add(Manifest.permission.RECORD_AUDIO);

        hsSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);


        // Storage write permission is asked only below Android 10, and only when chkConfig is
        // false.
        if ((!hsExtractPreview) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionsQ.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }


        boolean byPassNotificationPermission = hsSharedPreferences.getBoolean("checkBoxIsByPassNotificationPermission", false);
        // Notification permission exists from Android 13. A saved preference can leave it out of
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (!byPassNotificationPermission)) {
            permissionsQ.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // FOREGROUND_SERVICE exists from Android 9. It is a normal permission, granted at
            // install when the manifest declares it.
            permissionsQ.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Added as a raw string. REQUEST_IGNORE_BATTERY_OPTIMIZATIONS is a normal permission,
            // so the check reports it granted when the manifest declares it.
            permissionsQ.add("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        }


        // Create the string array needed by the EasyPermissions library
        String[] devicePermissions = permissionsQ.toArray(new String[]{});

        // Every listed permission must already be granted. Otherwise the else branch requests them
        // under code 1990, and EasyPermissions calls this method again once all are granted.
        if (EasyPermissions.hasPermissions(mContext, devicePermissions)) {

            try {

                if (!mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                    mSharedPreferences.edit().putBoolean("chkWebRTCEnabled", true).commit();
                    toastMeVeryShort("Switching from recording to baby monitoring");

                }
                // A saved QR pairing value of at least 7 characters is required before anything
                // starts. An empty or shorter value only shows a hint toast. For example,
                // "abc1234" passes and "abc12" does not.
                String QRCode = mSharedPreferences.getString("QRCode", "");
                if ((QRCode.equals("") == false) && (QRCode.length() >= 7)) {


                    // The flip-target button appears in Wi-fi mode and for the cloud parent role,
                    // but not for the cloud baby camera.
                    if ((!swParent.isChecked()) || (swParent2.isChecked())) {//if parent then show...
                        btnFlipTarget.setVisibility(View.VISIBLE);
                    }


                    try {
                        // The privacy notice is shown only once. The flag is saved right after the
                        // dialog is shown, whatever the user answers. Any error here is ignored so
                        // the start continues.
                        boolean IsBabyMonitorPrivacyAlert = mSharedPreferences.getBoolean("IsBabyMonitorPrivacyAlert", false);
                        if (IsBabyMonitorPrivacyAlert == false) {
                            showWarningDialog();

                            mSharedPreferences.edit().putBoolean("IsBabyMonitorPrivacyAlert", true).apply();
                        }
                    } catch (Exception e) {

                    }
                    // Marks the start as pending. The big button handler does not treat
                    // PreviewService_Init as idle, so a tap during the start goes to stop. The
                    // button shows "..." and stays disabled until a poll re-enables it.
                    mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.PreviewService_Init;
                    btnCamera.setText("...");
                    btnCamera.setPressed(true);
                    txtCamera.setText("");
                    btnCamera.setEnabled(false);
                    IsViewer = mSharedPreferences.getBoolean("chkConfig", false);

                    boolean uploadIsFirebase = mSharedPreferences.getBoolean("chkBabySendImages", false);
                    // Choosing the action: cloud mode, stream mode and viewer mode all use
                    // StartListening. A non-viewer with chkBabySendImages on uses
                    // StartPreviewService, and any other case uses StartListening.
                    startIntent = new Intent(BVRApplication.context, MainService.class);
                    if (swParent.isChecked()) {
                        startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");
                    } else {
                        btnRecordTarget.setVisibility(View.VISIBLE);
                        if (IsStream) {
                            startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");

                            // In stream mode, chkConfig is rewritten as the inverse of
                            // SwitchWebRTCSendVideo: sending video stores false and not sending
                            // stores true. The next start reads it back into IsViewer.
                            if (mSharedPreferences.getBoolean("SwitchWebRTCSendVideo", true)) {
                                mSharedPreferences.edit().putBoolean("chkConfig", false).commit();
                            } else {
                                mSharedPreferences.edit().putBoolean("chkConfig", true).commit();
                            }

                        } else if (IsViewer) {
                            startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");


                        } else {
                            if (uploadIsFirebase) {
                                startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartPreviewService");

                            } else {
                                startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");

                            }
                        }
                    }

                    // StartIntent either sends the intent straight away or binds first, and
                    // onServiceConnected then delivers startIntent.
                    StartIntent(startIntent);


                } else {

                    // No usable pairing value: the hint depends on whether cloud or Wi-fi mode is
                    // selected.
                    if (swParent.isChecked()) {
                        toastMe("Create QR code");


                    } else {
                        toastMe("Scan QR code, enter valid email or log in to google drive");


                    }
                }

            } catch (Exception e) {
                // On any failure, the big button returns to its idle start label and is enabled,
                // and the snapshot, flash, record and page-switch buttons are hidden.
                Log.e("BccTAG", e.toString());
                btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                btnCamera.setPressed(false);
                btnCameraSnapshot.setVisibility(View.INVISIBLE);
                btnCamera.setEnabled(true);
                txtCamera.setText("");
                btnFlashLight.setVisibility(View.INVISIBLE);
                btnRecordingBaby.setVisibility(View.INVISIBLE);
                btnSwitch.setVisibility(View.INVISIBLE);
            }


        } else { // Ask user for camera permission
            String rational = getString(R.string.camerafragment_rational_permissions);
            // On Android 13 and above, a fixed message replaces the resource rationale because
            // notifications are also requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                rational = "Camera, audio & notifications permissions are needed for Android 13 or higher";

            }


            PermissionHelper<Fragment> mHelper = PermissionHelper.newInstance(this);
            // Try to find a methode to make this more simple
            if (rational == null) {
                rational = mHelper.getContext().getString(R.string.rationale_ask);

            }
            // PermissionText holds the OK label for the positive button, and PositiveText holds
            // the Cancel label for the negative button.
            String PermissionText = mHelper.getContext().getString(android.R.string.ok);
            String PositiveText = mHelper.getContext().getString(android.R.string.cancel);
            int theme = R.style.Widget_App_Chip;
            // Request code 1990 matches @AfterPermissionGranted(1990), which brings the flow back
            // into this method after the grant.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1990, devicePermissions)
                    .setRationale(rational)
                    .setPositiveButtonText(PermissionText)
                    .setNegativeButtonText(PositiveText)
                    .setTheme(theme)
                    .build());

        }
    }

    /**
     * Checks the camera permission and starts the QR code scanner
     */
    @AfterPermissionGranted(1997)
    private void CameraFragmentReadQRCodeWithPermission() {
        Context hsContext = mContext;
        if (mContext == null) {
            hsContext = BVRApplication.context;
        }

        ArrayList<String> permissionsQ = new ArrayList<String>();
        permissionsQ.add(Manifest.permission.CAMERA);

        // Create the string array needed by the EasyPermissions library
        String[] devicePermissions = permissionsQ.toArray(new String[]{});
        // Only the camera permission is needed. After a grant under code 1997, EasyPermissions
        // runs this method again.
        if (EasyPermissions.hasPermissions(mContext, devicePermissions)) {
            try {
                GmsBarcodeScannerOptions options = new  GmsBarcodeScannerOptions.Builder() .setBarcodeFormats( Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC) .build();
                // The ML Kit code scanner opens with the activity context. A scanned result goes
                // to MainService.CBFunc, which receives this fragment, and cancel and failure go
                // to the listeners in MainActivity.
                GmsBarcodeScanning.getClient(mContext) .startScan()
                        .addOnSuccessListener( new MainService.CBFunc(this))

                        .addOnCanceledListener ( new MainActivity.CBFuncCancel ())
                        .addOnFailureListener ( new MainActivity.CBFuncFailure ());


            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }

        } else { // Ask user for camera permission
            EasyPermissions.requestPermissions(this, getString(R.string.camerafragment_rational_permissions), 1997, devicePermissions);
        }
    }

    /**
     * Ends the link to the service: clears the bound flag, unbinds only if a bind succeeded, stops
     * the poll and resets the big button to start. mIsBound is cleared before unbindService, so
     * repeated calls unbind only once.
     */
    public void AppUnBindIfRunnging() {
        // Cleared first, so the click handlers and the poll stop using mBoundService right away.
        mShouldUnbind.set(false);
        if (mIsBound) {
            mIsBound = false;
            // Detach our existing connection.
            getActivity().getApplicationContext().unbindService(mServiceConnection);

        } else {
            Log.e("BccTAG", "DoUnBinding::mshouldunbind is null");
        }
        // A fresh NotConneted state, which the big button treats as idle, so the next tap starts
        // again.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
        if (handler != null) {
            // Removing the poll here stops a stale task from redrawing the GUI after the unbind.
            handler.removeCallbacks(updateTask);
        }

        btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
        btnCamera.setPressed(false);
        btnCamera.setEnabled(true);
        txtCamera.setText("");
    }

    /**
     * Handles big button touch
     */
    public void CameraFragmentBigButtonStop() {
        // A stop is sent only while the service runs and this fragment is bound. The unbind and
        // GUI reset below happen in every case.
        if (MainService.IS_ACTIVITY_RUNNING) {
            if (mShouldUnbind.get()) {
                // Asks the bound service to stop any recording before it is told to stop.
                mBoundService.StopRecordingSamsung();
                Intent intent = new Intent();
                //Send intent to destroy service in background
                if (mBoundService.ServiceState != 50) {

                    intent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                    if (mBoundService.mBackgroundHandler != null) {
                        mBoundService.mBackgroundHandler.removeCallbacksAndMessages(null);

                        BabyMonitorHelper.postStartCommand(mBoundService, intent, mBoundService.mBackgroundHandler);
                    } else {
                        // Without a background handler, the stop intent is not delivered, and only
                        // a debug line is logged on the service.
                        mBoundService.AppendLogDebug("mBackgroundHandler is NULL");

                    }
                }
            }
        }

        AppUnBindIfRunnging();
        // Redraws with the NotConneted state that AppUnBindIfRunnging just set.
        UpdateGUI(mainServiceState);
    }


    /**
     * update the gui and reflect what the service is doing right now
     */
    public void UpdateGUI(MainServiceTimeStampDTO obj) {


        String aTime = (obj == null) ? "" : obj.mTime;
        MainServiceTimeStampEnum.MainServiceState tmpState = obj.mEnmState;
        // State shown before this update, kept while the service is not answering
        MainServiceTimeStampEnum.MainServiceState lastState = mainServiceState.mEnmState;
        // Transient or failing states are Error, Recording_Init, or NotConneted/Listening_Init
        // right after Recording_Init. For these the screen keeps lastState, and once the counter
        // passes 10 a stop is forced. For example, with the counter at 0, ten polls of Error leave
        // the button as it was, and the eleventh calls CameraFragmentBigButtonStop.
        if (((lastState == MainServiceTimeStampEnum.MainServiceState.Recording_Init) && ((tmpState == MainServiceTimeStampEnum.MainServiceState.NotConneted) || (tmpState == MainServiceTimeStampEnum.MainServiceState.Listening_Init))) || (tmpState == MainServiceTimeStampEnum.MainServiceState.Error) || (tmpState == MainServiceTimeStampEnum.MainServiceState.Recording_Init)) {
            notConnectingCounter++;

            if (notConnectingCounter > 10) {

                notConnectingCounter = 0;
                txtCamera.setText("");
                CameraFragmentBigButtonStop();
                return;

            }
            // Shows the previous state instead of the transient one. mainServiceState is left
            // unchanged.
            tmpState = lastState;
        } else {
            // Every other polled state is accepted and stored as the current state.
            mainServiceState.mEnmState = tmpState;

        }


        // While recording, an empty time string counts as a missed answer on the same counter. The
        // first poll that takes it past 8 forces a stop, which is the ninth missed poll when
        // counting from 0.
        if ((tmpState == MainServiceTimeStampEnum.MainServiceState.Recording) || (tmpState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause)) {
            if (obj.mTime.equals("")) {

                notConnectingCounter++;
                if (notConnectingCounter > 8) {
                    notConnectingCounter = 0;
                    CameraFragmentBigButtonStop();
                    return;
                }
            }
            // Elapsed time is written only for Recording. Recording_Pause leaves the last text in
            // place.
            if (tmpState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                txtCamera.setText(aTime);

            }
        } else {
            if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) {
                txtCamera.setText("");

            } else {
                txtCamera.setText("");

            }
        }

        // Idle states: the big button goes back to start and is enabled, and for a viewer both
        // button rows are hidden.
        if ((tmpState == MainServiceTimeStampEnum.MainServiceState.Error) || (tmpState == MainServiceTimeStampEnum.MainServiceState.NotConneted) || (tmpState == MainServiceTimeStampEnum.MainServiceState.Stopped) || (tmpState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot)) {
            //Background tasks stop



            if (mContext == null) {
                mContext = BVRApplication.context;
            }
            if (btnCamera.getText() != getResources().getString(R.string.camera_fragment_record_start)) {
                btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                btnCamera.setPressed(false);

            }
            if (IsViewer) {
                if (linear2.getVisibility() != View.INVISIBLE) {
                    linear2.setVisibility(View.INVISIBLE);
                }
                if (linear.getVisibility() != View.INVISIBLE) {
                    linear.setVisibility(View.INVISIBLE);
                }
            }

            if (btnCamera.isEnabled() == false) {
                btnCamera.setEnabled(true);
            }

        } else if (tmpState == MainServiceTimeStampEnum.MainServiceState.Recording || tmpState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause || tmpState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init || tmpState == MainServiceTimeStampEnum.MainServiceState.MotionDetection || tmpState == MainServiceTimeStampEnum.MainServiceState.Listening || tmpState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) {

            if (mContext == null) {
                mContext = BVRApplication.context;
            }

            btnCamera.setPressed(true);
            btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_stop));


            if (btnCamera.isEnabled() == false) {
                btnCamera.setEnabled(true);
            }
            if ((!IsStream) && (IsViewer)) {
                if (linearPageNumber == 0) {
                    if (linear2.getVisibility() != View.INVISIBLE) {
                        linear2.setVisibility(View.INVISIBLE);
                    }
                    if (linear.getVisibility() != View.VISIBLE) {
                        linear.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (linear2.getVisibility() != View.VISIBLE) {
                        linear2.setVisibility(View.VISIBLE);
                    }
                    if (linear.getVisibility() != View.INVISIBLE) {
                        linear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else if (tmpState == MainServiceTimeStampEnum.MainServiceState.Recording_Init || tmpState == MainServiceTimeStampEnum.MainServiceState.Listening_Init) {

            btnCamera.setText("...");
            btnCamera.setPressed(true);
            if (btnCamera.isEnabled()) {
                btnCamera.setEnabled(false);
            }

        }


    }

    /**
     * Binds to MainService with flags 0. This omits BIND_AUTO_CREATE, so the bind does not create
     * the service, and onServiceConnected fires once the service exists.
     */
    public void DoBindning() {
        try {
            // Bind to the service
            Intent BroadcastIntent = new Intent(BVRApplication.context, MainService.class);
            BroadcastIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");

            // compareAndSet lets a bind start only from the unbound state, so two calls in a row
            // cannot register two binds.
            if (mShouldUnbind.compareAndSet(false, true)) {

                if (BVRApplication.context.bindService(BroadcastIntent, mServiceConnection, 0)) {
                    mShouldUnbind.set(true);
                    mIsBound = true;


                } else {

                    // A refused bind resets the flag, so a later call can try again.
                    mShouldUnbind.set(false);
                }
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * Send a start foreground intent to the service
     */
    public void StartIntent(Intent aIntent) {
        try {
            // Service not running: a FakeBind start creates it as a plain started service, then
            // the bind attaches, and onServiceConnected later sends startIntent as the foreground
            // start.
            if (MainService.IS_ACTIVITY_RUNNING == false) {

                Intent BroadcastIntent = new Intent(BVRApplication.context, MainService.class);
                BroadcastIntent.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
                BVRApplication.context.startService(BroadcastIntent);
                DoBindning();

            } else if (!mShouldUnbind.get()) {
                // Not bound, so bind; onServiceConnected then delivers startIntent.
                DoBindning();
            } else {
                // Already bound: the intent goes straight to the running service. On Android 8.0
                // and above it is sent as a foreground start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(aIntent);
                } else {
                    BVRApplication.context.startService(aIntent);

                }
            }


        } catch (Exception e) {
            Log.e("BccTAG", e.toString());

        }
    }

    /**
     * Toast Me Helper client
     *
     * @param aMessage string to toast
     */
    public void toastMe(String aMessage) {
        try {
            Activity aTmpAct = getActivity();
            // No toast is shown when the fragment has no activity or the activity is finishing.
            // This avoids showing a toast for a screen that is going away.
            if (aTmpAct == null || aTmpAct.isFinishing()) {
                return;
            }
            //ToastCompat BAD TOKEN exception
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat aToast = ToastCompat.makeText(mContext, aMessage, Toast.LENGTH_LONG);
                aToast.setBadTokenListener(toast -> {
                });
                aToast.show();
            } else {
                Toast toast = Toast.makeText(mContext, aMessage, Toast.LENGTH_LONG);

                toast.show();
            }
        } catch (Exception e) {
            Log.e("BccTAG", "CameraFragement::" + e);
        }
    }

    /**
     * Same as toastMe but with the short duration. A new Handler on the calling thread's looper
     * cancels the toast after 1000 ms, so it disappears sooner than LENGTH_SHORT would make it.
     */
    public void toastMeVeryShort(String aMessage) {
        try {
            Activity aTmpAct = getActivity();
            if (aTmpAct == null || aTmpAct.isFinishing()) {
                return;
            }
            try {
                //ToastCompat BAD TOKEN exception
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    ToastCompat aToast = ToastCompat.makeText(mContext, aMessage, Toast.LENGTH_SHORT);
                    aToast.setBadTokenListener(toast -> {
                    });
                    aToast.show();

                    // Cancels the compat toast after one second.
                    new Handler().postDelayed(new ToastCompatCancelTask(aToast), 1000L);

                } else {
                    Toast toast = Toast.makeText(mContext, aMessage, Toast.LENGTH_SHORT);

                    toast.show();
                    new Handler().postDelayed(new ToastCancelTask(toast), 1000L);

                }


            } catch (Exception e) {
                Log.e("BccTAG", e.toString());

            }
        } catch (Exception e) {
            Log.e("BccTAG", "CameraMotionFragment::" + e);
        }

    }

    // EasyPermissions begin
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {


    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog opens only when a permission was permanently denied. A plain denial
        // does nothing, so the next tap asks again.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms)) {
            // Each text starts as null, so every isEmpty check below picks the resource or
            // platform default.
            String rationale = null;
            Context context = getContext();
            if (TextUtils.isEmpty(rationale)) {
                rationale = context.getString(R.string.rationale_ask_again);
            }

            String title = null;

            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.title_settings_dialog);
            }

            String positiveButtonText = positiveButtonText = null;

            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButtonText = context.getString(android.R.string.ok);
            }
            String negativeButtonText = negativeButtonText = null;

            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButtonText = context.getString(android.R.string.cancel);
            }
            int requestCodePD = AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE;

            // Opens the app settings dialog with the default settings request code, so the user
            // can grant the permission by hand.
            new AppSettingsDialog.Builder(this)
                    .setRationale(rationale)
                    .setTitle(title)
                    .setPositiveButton(positiveButtonText)
                    .setNegativeButton(negativeButtonText)
                    .setRequestCode(requestCodePD)
                    .build()
                    .show();


        }
    }

    // EasyPermissions end

    // Lifecycle methods

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keep a reference to the context the fragment is attached to
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getContext();
        }
        // Preferences, the initial Init state and mShouldUnbind are all created here, before
        // onViewCreated, onStart or any bind reads them.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Init counts as idle for the big button, so the first tap starts.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Init);
        mShouldUnbind = new AtomicBoolean(false);
        boolean hsIsLegacy = mSharedPreferences.getBoolean("IsLegacy", false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Lets vector drawables be loaded from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        rootView = inflater.inflate(R.layout.baby_monitor_fragment, container, false);

        if (mContext != null) {
            mContext = BVRApplication.context;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears drawable callbacks and removes child views so the detached tree can be released.
        // The button fields nulled in unbindDrawables and rootView are left null.
        unbindDrawables(rootView);

        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later code that needs a context falls back to BVRApplication.context or getContext().
        mContext = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Boolean hsExtractPreview = utils.GetPrefBooleanKey("chkFlashOnRecordingFragment");
        Boolean hsAllowSnapshot = utils.GetPrefBooleanKey("chkallowsnapshot");
        // Pull updated settings
        mSharedPreferences.getBoolean("chkConfig", false);

        // Stream mode is reread at each start, so a change made while the screen was hidden takes
        // effect.
        IsStream = mSharedPreferences.getBoolean("chkWebRTCDirectStream", true);
        // Only a notice: the start path turns baby monitoring on when the user starts.
        if (!mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
            toastMeVeryShort("Baby monitor not enabled");

        }

        // A running service is bound only to observe it. With startIntent null, onServiceConnected
        // only hands over the views and starts polling.
        if (MainService.IS_ACTIVITY_RUNNING) {

            //Bind to a running background service to send additional commands
            DoBindning();
        } else {
            // Without a running service, the state is set to NotConneted and the big button is
            // reset to start.
            mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);

            if (mContext == null) {
                mContext = getContext();
            }

            btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
            btnCamera.setPressed(false);
            btnCamera.setEnabled(true);
            txtCamera.setText("");
        }
        // One immediate redraw from the current state before any poll arrives.
        UpdateGUI(mainServiceState);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the bind in onStart, so the service is unbound and no poll runs while the
        // screen is stopped.
        AppUnBindIfRunnging();
    }

// Lifecycle methods

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnCamera = view.findViewById(R.id.btnCamera);

        btnRecordTarget = view.findViewById(R.id.btnRecordTarget);
        btnFlipTarget = view.findViewById(R.id.btnFlipTarget);
        // rootView is the view onCreateView returned, which is the same view passed in here.
        swParent = rootView.findViewById(R.id.swParent);
        // The switch is restored from IsFCMBabyWifiOrCloud. The label is changed to Cloud only
        // when it is checked, and otherwise keeps the text from the layout.
        swParent.setChecked(mSharedPreferences.getBoolean("IsFCMBabyWifiOrCloud", false));
        if (swParent.isChecked()) {
            swParent.setText("Cloud");
        }
        swParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cloud mode needs the Is_ExSUB preference. Without it, the switch is forced back
                // off and nothing is saved.
                if (!mSharedPreferences.getBoolean("Is_ExSUB", false)) {
                    toastMeVeryShort("uses google servers, need subscription");
                    swParent.setChecked(false);
                } else {
                    mSharedPreferences.edit().putBoolean("IsFCMBabyWifiOrCloud", swParent.isChecked()).commit();
                    if (swParent.isChecked()) {
                        swParent.setText("Cloud");
                    } else {
                        swParent.setText("Wi-fi");
                    }
                }
            }
        });
        swParent2 = rootView.findViewById(R.id.swParent2);
        // The role is restored from IsFCMBabyParent. "Parent" is written only when checked, and a
        // click switches the label between "Parent" and "Baby\ncamera".
        swParent2.setChecked(mSharedPreferences.getBoolean("IsFCMBabyParent", false));
        if (swParent2.isChecked()) {
            swParent2.setText("Parent");

        }
        swParent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit saves the role at once, so onServiceConnected and the next session read
                // the new value.
                mSharedPreferences.edit().putBoolean("IsFCMBabyParent", swParent2.isChecked()).commit();
                if (swParent2.isChecked()) {
                    swParent2.setText("Parent");

                } else {
                    swParent2.setText("Baby\ncamera");

                }

            }
        });
        linear = view.findViewById(R.id.buttonsLayout);
        linear2 = view.findViewById(R.id.buttonsLayout2);
        btnFlashLight = view.findViewById(R.id.btnFlashlight);
        btnMotion = view.findViewById(R.id.btnMotion);

        btnSwitch = view.findViewById(R.id.btnswitchbuttons);
        // The two switch buttons flip between the rows and record the page in linearPageNumber,
        // which is used to restore it later.
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear.setVisibility(View.INVISIBLE);
                linear2.setVisibility(View.VISIBLE);
                linearPageNumber = 1;
            }
        });
        ImageButton btnSwitch2 = view.findViewById(R.id.btnswitchbuttons2);
        btnSwitch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear2.setVisibility(View.INVISIBLE);
                linear.setVisibility(View.VISIBLE);
                linearPageNumber = 0;
            }
        });
        btnRecordingBaby = view.findViewById(R.id.btnpause);
        // Toggles remote recording by sending BabyRecord or BabyStopRecording, and swaps the icon
        // to match the local flag.
        btnRecordingBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {
                        if (IsRecording == false) {
                            IsRecording = true;
                            mBoundService.SendTextCommand("BabyRecord");
                            btnRecordingBaby.setImageResource(R.drawable.ic_baseline_stop_circle_24);
                        } else {
                            IsRecording = false;
                            mBoundService.SendTextCommand("BabyStopRecording");
                            btnRecordingBaby.setImageResource(R.drawable.ic_baseline_fiber_manual_record_24);

                        }
                        // Returning here skips the log line, which is written only when the
                        // service is not running or the fragment is not bound.
                        return;
                    }
                }
                Log.e("BccTAG", "mBoundService == null");
            }
        });
        txtCamera = view.findViewById(R.id.txtCamera);

        // Created once per fragment instance with the context from onAttach, before onStart reads
        // it.
        if (utils == null) {

            utils = new SettingsUtils(mContext);
        }

        btnCameraSnapshot = view.findViewById(R.id.btnCameraSnapshot);
        // Each simple command button below sends one text command, but only while the service runs
        // and the fragment is bound. Otherwise the tap does nothing.
        btnCameraSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {

                        mBoundService.SendTextCommand("BabyCaptureImage");
                    }
                }
            }
        });

        btnFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {

                        mBoundService.SendTextCommand("BabyFlipFlash");
                    }
                }
            }
        });
        // Toggles remote motion detection. BabyMotionStart turns it on, and BabyPreview returns to
        // the plain preview.
        btnMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {
                        if (IsMotionRemoteBaby == false) {
                            IsMotionRemoteBaby = true;
                            mBoundService.SendTextCommand("BabyMotionStart");
                            btnMotion.setImageResource(R.drawable.ic_baseline_stop_circle_24);
                        } else {

                            IsMotionRemoteBaby = false;
                            mBoundService.SendTextCommand("BabyPreview");

                            btnMotion.setImageResource(R.drawable.ic_directions_run_black_24dp);

                        }
                        return;
                    }
                }
                Log.e("BccTAG", "mBoundService == null");
            }
        });
        ImageButton btnzoomin = view.findViewById(R.id.btnzoomin);
        btnzoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {

                        mBoundService.SendTextCommand("BabyZoomIn");
                    }
                }
            }
        });
        ImageButton btnzoomout = view.findViewById(R.id.btnzoomout);
        btnzoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {

                        mBoundService.SendTextCommand("BabyZoomOut");
                    }
                }
            }
        });
        ImageButton btnswitchcamrea = view.findViewById(R.id.btnswitchcamrea);
        btnswitchcamrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {

                        mBoundService.SendTextCommand("BabySwitchCamera");
                    }
                }
            }
        });
        // The icon and toast follow IsRecordingWebRTCTarget as it was before the flip, so they
        // describe the new state after FlipRecordingWebRTCTarget runs.
        btnRecordTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MainService.IS_ACTIVITY_RUNNING) {

                    if (mShouldUnbind.get()) {
                        if (!mBoundService.IsRecordingWebRTCTarget) {
                            btnRecordTarget.setImageResource(R.drawable.button_bg_round_smaller_stop);

                            toastMeVeryShort("Recording target");


                        } else {
                            btnRecordTarget.setImageResource(R.drawable.button_bg_round_smaller_webrtc);

                            toastMeVeryShort("Finished target recording");


                        }
                        mBoundService.FlipRecordingWebRTCTarget();
                    }
                }


            }
        });
        // Sends the same BabySwitchCamera command as btnswitchcamrea.
        btnFlipTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {

                        mBoundService.SendTextCommand("BabySwitchCamera");
                    }
                }
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap within 2000 ms of the last accepted one is ignored, and only accepted taps
                // update mLastClickTime. For example, taps at 0, 1500 and 2100 ms: the second is
                // dropped (1500 < 2000) and the third runs (2100 ≥ 2000).
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                //Remember to unbind service on actions
                if ((mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Error) || (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Stopped) || (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.NotConneted) || (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot) || (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init)) {

                    CameraFragmentBigButtonStartWithPermission();


                } else {
                    txtCamera.setText("");
                    btnRecordTarget.setVisibility(View.INVISIBLE);
                    btnFlipTarget.setVisibility(View.INVISIBLE);

                    CameraFragmentBigButtonStop();

                }

            }
        });
        img = view.findViewById(R.id.img);
        imgrecordingicon = view.findViewById(R.id.imgredrecordingicon);
        ImageView imgmotionicon = view.findViewById(R.id.imgmotionicon);
        imgeaudioicon = view.findViewById(R.id.imgaudioicon);
        mSharedPreferences.getBoolean("chkConfig", false);
        // Decides which view is visible at first layout: the video surfaces in stream mode, and
        // only the still image otherwise.
        IsStream = mSharedPreferences.getBoolean("chkWebRTCDirectStream", true);

        localVideoView = view.findViewById(R.id.local_gl_surface_view);
        remoteVideoView = view.findViewById(R.id.remote_gl_surface_view);
        if (IsStream) {

            img.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.VISIBLE);
            localVideoView.setVisibility(View.INVISIBLE);
            remoteVideoView.setVisibility(View.INVISIBLE);
        }

        btnQRCode = view.findViewById(R.id.btnReloadQR);
        // Scanning a QR code first checks the camera permission, then opens the ML Kit scanner.
        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraFragmentReadQRCodeWithPermission();
            }
        });
        btnQRCreate = view.findViewById(R.id.btnCreateQR);

        txtlabel = view.findViewById(R.id.txtlabel);
        txtlabel2 = view.findViewById(R.id.txtlabel2);

        // Builds a dialog that shows the saved QRCodeEmail as a QR image and lets the user create
        // a new one. btn_create is wired to QrCreateClickListener with the holder, and btn_okay to
        // QrCancelClickListener with the dialog.
        btnQRCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BabyPreferencesQRCreateAlertDialog hsDialog = new BabyPreferencesQRCreateAlertDialog();

                Context context = getActivity();
                final Dialog dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Back presses and taps outside do not close this dialog.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.alert_custom_qr);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView txtMsg = dialog.findViewById(R.id.txt_file_path);
                String strTexthsDialog = "Create QR code";
                txtMsg.setText(strTexthsDialog);

                MaterialButton btnCreate = dialog.findViewById(R.id.btn_create);
                btnCreate.setOnClickListener(new QrCreateClickListener(hsDialog));

                MaterialButton btnOkay = dialog.findViewById(R.id.btn_okay);
                btnOkay.setOnClickListener(new QrCancelClickListener(dialog));


                hsDialog.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                        context);

                //Initialize values
                hsDialog.imageViewQrCode = dialog.findViewById(R.id.imgqr);
                String hsqrcodeEmail = hsDialog.mSharedPreferences.getString("QRCodeEmail", "");
                // With no saved value, the image view is left as the layout defines it.
                if (hsqrcodeEmail.equals("") == false) {
                    try {
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

                        // Encodes the saved value as a 400 × 400 pixel QR bitmap. Encoding errors
                        // are only logged, and the dialog still opens.
                        Bitmap bitmap = barcodeEncoder.encodeBitmap(hsqrcodeEmail, BarcodeFormat.QR_CODE, 400, 400);
                        hsDialog.imageViewQrCode.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                }
                dialog.show();

            }
        });

        BottomNavigationView bottomNavigationView = view.findViewById(R.id.bottom_nav);

        // Each bottom bar item opens a settings dialog built the same way: a custom layout,
        // controls set from saved preferences, and save and dismiss listeners that receive the
        // holder object and the dialog. Returning true marks the item handled, and any other id
        // returns false.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.bottombaritem_calls: {
                        // Stream preferences: the six switches are read into the holder so
                        // StreamSaveClickListener can save them.
                        BabyPreferencesStreamAlertDialog hsDialog3 = new BabyPreferencesStreamAlertDialog();

                        Context context3 = getActivity();
                        final Dialog dialog3 = new Dialog(context3);
                        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog3.setCancelable(false);
                        dialog3.setContentView(R.layout.alert_custom_baby_stream);
                        dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMsg3 = dialog3.findViewById(R.id.txt_file_path);
                        String strTexthsDialog3 = "Streaming preferences";
                        txtMsg3.setText(strTexthsDialog3);

                        Button btnCancel3 = dialog3.findViewById(R.id.btn_cancel);
                        btnCancel3.setOnClickListener(new StreamDismissClickListener(dialog3));

                        Button btnOkay3 = dialog3.findViewById(R.id.btn_okay);
                        btnOkay3.setOnClickListener(new StreamSaveClickListener(hsDialog3, dialog3));


                        hsDialog3.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                                context3);

                        //Initialize values
                        hsDialog3.switchVideo = dialog3.findViewById(R.id.switch4);
                        hsDialog3.switchAudio = dialog3.findViewById(R.id.switch5);
                        hsDialog3.switchAudioBlockIncoming = dialog3.findViewById(R.id.switch6);
                        hsDialog3.switchData = dialog3.findViewById(R.id.switch7);
                        hsDialog3.switchAudioNoProcessing = dialog3.findViewById(R.id.switch8);
                        hsDialog3.switchAudioLevelControl = dialog3.findViewById(R.id.switch9);

                        // Defaults when nothing is saved: video, audio and data are on, and
                        // incoming audio blocking, no audio processing and level control are off.
                        boolean hsBooleanSwitch = hsDialog3.mSharedPreferences.getBoolean("SwitchWebRTCVideo", true);
                        if (hsBooleanSwitch) {
                            hsDialog3.switchVideo.setChecked(true);
                        } else {
                            hsDialog3.switchVideo.setChecked(false);
                        }
                        hsBooleanSwitch = hsDialog3.mSharedPreferences.getBoolean("SwitchWebRTCAudio", true);
                        if (hsBooleanSwitch) {
                            hsDialog3.switchAudio.setChecked(true);
                        } else {
                            hsDialog3.switchAudio.setChecked(false);
                        }
                        hsBooleanSwitch = hsDialog3.mSharedPreferences.getBoolean("SwitchWebRTCAudioBlockIncoming", false);
                        if (hsBooleanSwitch) {
                            hsDialog3.switchAudioBlockIncoming.setChecked(true);
                        } else {
                            hsDialog3.switchAudioBlockIncoming.setChecked(false);
                        }

                        hsBooleanSwitch = hsDialog3.mSharedPreferences.getBoolean("SwitchWebRTCData", true);
                        if (hsBooleanSwitch) {
                            hsDialog3.switchData.setChecked(true);
                        } else {
                            hsDialog3.switchData.setChecked(false);
                        }



                        hsBooleanSwitch = hsDialog3.mSharedPreferences.getBoolean("SwitchWebRTCNoAudioProcessing", false);
                        if (hsBooleanSwitch) {
                            hsDialog3.switchAudioNoProcessing.setChecked(true);
                        } else {
                            hsDialog3.switchAudioNoProcessing.setChecked(false);
                        }

                        hsBooleanSwitch = hsDialog3.mSharedPreferences.getBoolean("SwitchWebRTCEnableLevelControl", false);
                        if (hsBooleanSwitch) {
                            hsDialog3.switchAudioLevelControl.setChecked(true);
                        } else {
                            hsDialog3.switchAudioLevelControl.setChecked(false);
                        }



                        dialog3.show();
                        return true;
                    }
                    case R.id.bottombaritem_codecs: {

                        // Codec preferences. Each spinner's position is stored as an int and
                        // applied with setSelection, so the list order must match the stored
                        // index. For the video codec, 0 is Default, 1 OPUS, 2 VP8, 3 VP9 and 4
                        // H264.
                        BabyPreferencesCodecAlertDialog hsDialog2 = new BabyPreferencesCodecAlertDialog();

                        Context context2 = getActivity();
                        final Dialog dialog2 = new Dialog(context2);
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog2.setCancelable(false);
                        dialog2.setContentView(R.layout.alert_custom_baby_codec);
                        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMsg2 = dialog2.findViewById(R.id.txt_file_path);
                        String strTexthsDialog2 = "Codecs preferences";
                        txtMsg2.setText(strTexthsDialog2);

                        MaterialButton btnCancel = dialog2.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(new CodecDismissClickListener(dialog2));

                        MaterialButton btnOkay = dialog2.findViewById(R.id.btn_okay);
                        btnOkay.setOnClickListener(new CodecSaveClickListener(hsDialog2, dialog2));


                        hsDialog2.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                                context2);

                        //Initialize values
                        hsDialog2.switchAudioNoProcessing = dialog2.findViewById(R.id.switch4);
                        hsDialog2.switchAudioLevelControl = dialog2.findViewById(R.id.switch5);
                        hsDialog2.switchHardwareAcc = dialog2.findViewById(R.id.switch6);
                        hsDialog2.spin1 = dialog2.findViewById(R.id.switch1);

                        List<String> list = new ArrayList<String>();
                        list.add("Default");
                        list.add("OPUS");
                        list.add("VP8");
                        list.add("VP9");
                        list.add("H264");


                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context2, R.layout.support_simple_spinner_dropdown_item, list);

                        hsDialog2.spin1.setAdapter(dataAdapter);

                        int i = hsDialog2.mSharedPreferences.getInt("SpinnerWebRTCVideoCodec", 0);

                        hsDialog2.spin1.setSelection(i);
                        // The video and audio codec spinners show their saved choice but are
                        // locked. Only the bitrate spinner stays editable.
                        hsDialog2.spin1.setEnabled(false);
                        hsDialog2.spin1.setClickable(false);


                        hsDialog2.spin2 = dialog2.findViewById(R.id.switch2);
                        List<String> list2 = new ArrayList<String>();
                        list2.add("Default");
                        list2.add("OPUS");
                        list2.add("ISAC");
                        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context2, R.layout.support_simple_spinner_dropdown_item, list2);
                        hsDialog2.spin2.setAdapter(dataAdapter2);
                        int j = hsDialog2.mSharedPreferences.getInt("SpinnerWebRTCAudioCodec", 0);
                        hsDialog2.spin2.setSelection(j);
                        hsDialog2.spin2.setEnabled(false);
                        hsDialog2.spin2.setClickable(false);


                        hsDialog2.spin3 = dialog2.findViewById(R.id.switch3);
                        List<String> list3 = new ArrayList<String>();

                        list3.add("Default");
                        list3.add("24 kbps");
                        list3.add("48 kbps");
                        list3.add("64 kbps");
                        list3.add("128 kbps");
                        list3.add("256 kbps");
                        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(context2, R.layout.support_simple_spinner_dropdown_item, list3);

                        hsDialog2.spin3.setAdapter(dataAdapter3);
                        // Bitrate index: 0 is Default and 5 is 256 kbps, in list3 order.
                        int h = hsDialog2.mSharedPreferences.getInt("SpinnerWebRTCAudioBitRate", 0);
                        hsDialog2.spin3.setSelection(h);

                        // The saved state and label are set before the listener is attached, so
                        // this first setChecked does not trigger CodecNoProcessingCheckedListener.
                        boolean hsBooleanSwitch = hsDialog2.mSharedPreferences.getBoolean("SwitchWebRTCNoAudioProcessing", false);
                        if (hsBooleanSwitch) {
                            hsDialog2.switchAudioNoProcessing.setChecked(true);
                            hsDialog2.switchAudioNoProcessing.setText("cancel audio processing");
                        } else {
                            hsDialog2.switchAudioNoProcessing.setChecked(false);
                            hsDialog2.switchAudioNoProcessing.setText("Allow audio processing");
                        }
                        hsDialog2.switchAudioNoProcessing.setOnCheckedChangeListener(new CodecNoProcessingCheckedListener(hsDialog2));

                        hsBooleanSwitch = hsDialog2.mSharedPreferences.getBoolean("SwitchWebRTCEnableLevelControl", false);
                        if (hsBooleanSwitch) {
                            hsDialog2.switchAudioLevelControl.setChecked(true);
                        } else {
                            hsDialog2.switchAudioLevelControl.setChecked(false);
                        }

                        hsDialog2.switchAudioLevelControl.setOnCheckedChangeListener(new CodecLevelControlCheckedListener(hsDialog2));
                        // The label is set once from the current state. Later changes go through
                        // CodecLevelControlCheckedListener.
                        if (hsDialog2.switchAudioLevelControl.isChecked()) {
                            hsDialog2.switchAudioLevelControl.setText("Audio level control:enabled");
                        } else {
                            hsDialog2.switchAudioLevelControl.setText("Audio level control:disabled");
                        }

                        hsBooleanSwitch = hsDialog2.mSharedPreferences.getBoolean("switchWebRTCHardwareAcc", false);
                        if (hsBooleanSwitch) {
                            hsDialog2.switchHardwareAcc.setChecked(true);
                        } else {
                            hsDialog2.switchHardwareAcc.setChecked(false);
                        }

                        hsDialog2.switchHardwareAcc.setOnCheckedChangeListener(new CodecHardwareAccCheckedListener(hsDialog2));
                        // The label reads Hardware or Software compression from the switch state.
                        // Later changes go through CodecHardwareAccCheckedListener.
                        if (hsDialog2.switchHardwareAcc.isChecked()) {
                            hsDialog2.switchHardwareAcc.setText("Hardware compression");
                        } else {
                            hsDialog2.switchHardwareAcc.setText("Software compression");
                        }

                        dialog2.show();
                        return true;
                    }

                    // Motion and image preferences. Here the webcam and phone listeners are
                    // attached before the saved values are applied, unlike in the codec dialog, so
                    // a setChecked(true) below runs MotionWebcamCheckedListener or
                    // MotionPhoneCheckedListener.
                    case R.id.bottombaritem_detection: {
                        BabyPreferencesMotionAlertDialog hsDialog = new BabyPreferencesMotionAlertDialog();

                        Context context = getActivity();
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.alert_custom_baby_motion);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txtMsg = dialog.findViewById(R.id.txt_file_path);
                        String strTexthsDialog = "Motion and Images";
                        txtMsg.setText(strTexthsDialog);

                        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(new MotionDismissClickListener(dialog));

                        Button btnOkay = dialog.findViewById(R.id.btn_okay);
                        btnOkay.setOnClickListener(new MotionSaveClickListener(hsDialog, dialog));


                        hsDialog.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                                context);

                        //Initialize values
                        hsDialog.switchSnap = dialog.findViewById(R.id.switchsnap);
                        hsDialog.switchMotionPhone = dialog.findViewById(R.id.switch1);
                        hsDialog.switchMotionWebcam = dialog.findViewById(R.id.switch2);
                        hsDialog.switchMotionSaveToLocal = dialog.findViewById(R.id.switch3);
                        hsDialog.switchRemoteMotionSaveToLocal = dialog.findViewById(R.id.switch4);
                        hsDialog.switchMotionSoundAlarm = dialog.findViewById(R.id.switch6);

                        hsDialog.switchMotionWebcam.setOnCheckedChangeListener(new MotionWebcamCheckedListener(hsDialog));
                        hsDialog.switchMotionPhone.setOnCheckedChangeListener(new MotionPhoneCheckedListener(hsDialog));


                        // These three switches are only turned on when saved true, and otherwise
                        // keep their layout state.
                        boolean hsBooleanSwitch = hsDialog.mSharedPreferences.getBoolean("SwitchWebRTCSnapshot2", false);
                        if (hsBooleanSwitch) {
                            hsDialog.switchSnap.setChecked(true);
                        }
                        hsBooleanSwitch = hsDialog.mSharedPreferences.getBoolean("SwitchWebRTCMotionWebcam", false);
                        if (hsBooleanSwitch) {
                            hsDialog.switchMotionWebcam.setChecked(true);
                        }
                        hsBooleanSwitch = hsDialog.mSharedPreferences.getBoolean("SwitchWebRTCMotionPhone", false);
                        if (hsBooleanSwitch) {
                            hsDialog.switchMotionPhone.setChecked(true);
                        }
                        hsBooleanSwitch = hsDialog.mSharedPreferences.getBoolean("SwitchWebRTCMotionSaveToLocal", true);
                        if (hsBooleanSwitch) {
                            hsDialog.switchMotionSaveToLocal.setChecked(true);
                        } else {
                            hsDialog.switchMotionSaveToLocal.setChecked(false);
                        }

                        hsBooleanSwitch = hsDialog.mSharedPreferences.getBoolean("SwitchWebRTCRemoteMotionSaveToLocal", true);
                        if (hsBooleanSwitch) {
                            hsDialog.switchRemoteMotionSaveToLocal.setChecked(true);
                        } else {
                            hsDialog.switchRemoteMotionSaveToLocal.setChecked(false);
                        }
                        hsBooleanSwitch = hsDialog.mSharedPreferences.getBoolean("SwitchWebRTCMotionSoundAlarm", false);
                        if (hsBooleanSwitch) {
                            hsDialog.switchMotionSoundAlarm.setChecked(true);
                        } else {
                            hsDialog.switchMotionSoundAlarm.setChecked(false);
                        }


                        hsDialog.spin1 = dialog.findViewById(R.id.switch5);

                        List<String> list9 = new ArrayList<String>();
                        list9.add("Rectangles");
                        list9.add("Contours");
                        list9.add("People");
                        list9.add("Face");
                        list9.add("Fire");
                        list9.add("ML Faces");
                        list9.add("ML Label");
                        list9.add("ML People");
                        list9.add("ML OCR");
                        list9.add("ML TRACKING");
                        list9.add("ML TRACKING LITE");
                        list9.add("ML BIRDS");
                        list9.add("ML PLANTS");
                        list9.add("ML Selfie");


                        ArrayAdapter<String> dataAdapter9 = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, list9);

                        hsDialog.spin1.setAdapter(dataAdapter9);

                        // The detection mode is stored as a string and parsed, so a value that is
                        // not an integer throws NumberFormatException. The index follows list9,
                        // from 0 for Rectangles to 13 for ML Selfie.
                        int hsOpenCVDetectionMode = Integer.parseInt(hsDialog.mSharedPreferences.getString("listOpenCVDetectionMode", "0"));

                        hsDialog.spin1.setSelection(hsOpenCVDetectionMode);

                        hsDialog.spinSnapTimeout = dialog.findViewById(R.id.spinSnap);
                        List<String> list5 = new ArrayList<String>();
                        list5.add("1 second");
                        list5.add("2 seconds");
                        list5.add("5 seconds");
                        list5.add("15 seconds");
                        list5.add("1 minute");

                        ArrayAdapter<String> dataAdapter5 = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, list5);

                        hsDialog.spinSnapTimeout.setAdapter(dataAdapter5);
                        // The snapshot timeout index also follows its list: 0 is 1 second and 4 is
                        // 1 minute.
                        int hsWebRTCSnapTimeout = Integer.parseInt(hsDialog.mSharedPreferences.getString("listWebRTCSnapTimeout", "0"));
                        hsDialog.spinSnapTimeout.setSelection(hsWebRTCSnapTimeout);

                        boolean IsExSUB = hsDialog.mSharedPreferences.getBoolean("Is_ExSUB", false);
                        // Detection mode choice is only for subscribed users
                        if (hsDialog.mSharedPreferences.getBoolean("Is_ExPrime", false) == false && !IsExSUB) {
                            // The spinner stays visible with its saved choice but cannot be
                            // changed.
                            hsDialog.spin1.setEnabled(false);
                        }


                        dialog.show();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Shows the privacy notice with Agree and Cancel, both of which just dismiss it. Nothing is
     * shown while the fragment has no activity.
     */
    public void showWarningDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        IonAlert pDialog = new IonAlert(activity);
        pDialog.setTitleText("What is New:");
        pDialog.setContentText("<b>Premium content:(1 week trial)<br/>We secure U / Home Security / Baby Monitor</b><br/>Streaming is https/SSL secured, all of the communication data is encoded and hidden. this function intends to help you keep your self secured, make sure to keep other people privacy. <b>Mobile data usage may apply</b>, if you do not agree to those terms, please do not use this feature");
        pDialog.setConfirmText("Agree");
        pDialog.setCancelText("Cancel");
        pDialog.setConfirmClickListener(new ConfirmDismissListener());
        pDialog.setCancelClickListener(new CancelDismissListener());
        pDialog.show();
    }

    /**
     * Walks the view tree recursively, clearing background drawable callbacks and removing the
     * children of every ViewGroup except AdapterView, which does not support removeAllViews. The
     * field resets at the end run at every level of the recursion.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Drops the drawable's reference back to its view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        // Only these fields are set to null. The other view fields keep their references.
        btnCamera = null;
        btnRecordingBaby = null;
        btnSwitch = null;
        btnCameraSnapshot = null;
        btnFlashLight = null;

        txtCamera = null;
    }

}
