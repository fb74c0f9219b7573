/*
 * Runs the motion-detection screen. One button starts or stops detection in MainService, two
 * switches store the audio and 360 options in SharedPreferences, and a text view shows a start
 * countdown. Starting first checks permissions, then starts the service with a FakeBind action and
 * binds through doBinding. Once onServiceConnected fires, it sends the pending
 * StartMotionDetection intent and posts a polling task that feeds updateGUI. updateGUI copies the
 * service state into mainServiceState, and the button handler branches on that same field to
 * choose between stopping and starting. onStop and the stop path call appUnbindIfRunning, which
 * drops the binding, stops polling and resets the UI.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.utils.SettingsUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class CameraMotionDetectionFragment extends Fragment implements EasyPermissions.PermissionCallbacks
{
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; the update task runs and reposts itself there.
     */
    final Handler handler = new Handler();
    /**
     * Taken from getContext in onCreate and onCreateView and cleared in onDetach;
     * appUnbindIfRunning skips unbindService while it is null.
     */
    public Context mContext;
    //region Variables
    public FragmentActivity act;
    /**
     * Set in onServiceConnected and cleared when the connection is lost or dies; the update task
     * reads it only while mShouldUnbind is true.
     */
    public MainService mBoundService;
    /**
     * The current poll task, kept so removeCallbacks can stop it before a new one is posted or
     * when unbinding.
     */
    CameraMotionDetectionUpdateTask updateTask;
    /**
     * Read from the chkcamera2 preference in onCreate; when false, both switches are hidden.
     */
    boolean IsCamera2 = true;
    TextView txtMotionDetection = null;
    Button btnMotionDetectionCamera;
    View rootView = null;
    /**
     * Seconds left in the start countdown; the start branch sets it and each updateGUI call lowers
     * it by one, so it counts down once per poll.
     */
    int counter = 0;
    /**
     * True from a successful bindService until unbinding, disconnection or binding death; polls
     * query the service only while it is set, and the stop branch sends StopAndKill only while it
     * is set.
     */
    AtomicBoolean mShouldUnbind;
    private SharedPreferences mSharedPreferences;
    /**
     * Last known service state, shared on the main thread: the button handler branches on it and
     * updateGUI overwrites its mEnmState on every poll.
     */
    private MainServiceTimeStampDTO mainServiceState;
    private SettingsUtils utils;
    /**
     * Pending StartMotionDetection intent; onServiceConnected sends it once and clears it, and
     * while it is null a connection only resumes polling.
     */
    private Intent startIntent = null;
    /**
     * True while a binding made by doBinding is held, even after disconnection, so
     * appUnbindIfRunning still calls unbindService for it.
     */
    private boolean mBound = false;
    //endregion Variables

    // <editor-fold defaultstate="collapsed" desc=" [Fragment LifeCycle] ">
    @Override
    public void onStart()
    {
        super.onStart();

        // onStart runs after onViewCreated has found the switches, so they can be refreshed from
        // the stored preferences on every start.
        swNoiseDetection.setChecked(
                mSharedPreferences.getBoolean("chkaudiodetectionenabled", false));
        sw360Detection.setChecked(mSharedPreferences.getBoolean("chk360detectionenabled", false));


        // If the service is already running, reconnect without a pending start intent so the
        // binding only resumes polling; otherwise show the idle, enabled start button.
        if (MainService.IS_ACTIVITY_RUNNING)
        {
            startIntent = null;
            doBinding();
        }
        else
        {
            mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);

            btnMotionDetectionCamera.setEnabled(true);

            btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect));

            txtMotionDetection.setText("");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Unbinding here also removes the poll task and resets the button, so no polling runs
        // while the fragment is stopped.
        appUnbindIfRunning();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getContext is used only when mContext has not been set yet.
        if (mContext == null)
        {
            mContext = this.getContext();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Init shows as a disabled "..." button in updateGUI until onStart or the first poll
        // replaces it.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Init);
        mShouldUnbind = new AtomicBoolean(false);
        IsCamera2 = mSharedPreferences.getBoolean("chkcamera2", false);
        mSharedPreferences.getBoolean("IsLegacy", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.camera_motiondetection_fragment, container, false);

        // mContext is read again here so the view setup and later resource lookups have a context
        // even if onDetach cleared it.
        mContext = this.getContext();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        txtMotionDetection = rootView.findViewById(R.id.txtMotiondetection);


        // SettingsUtils is created once per fragment instance and reused when the view is
        // recreated.
        if (utils == null)
        {
            utils = new SettingsUtils(mContext);
        }

        btnMotionDetectionCamera = rootView.findViewById(R.id.btnMotiondetectionCamera);
        // Both switches are looked up even when hidden, because onStart and the button handler use
        // them in every mode.
        swNoiseDetection = rootView.findViewById(R.id.swNoiseDetection);
        sw360Detection = rootView.findViewById(R.id.sw360Detection);

        if (!IsCamera2)
        {
            swNoiseDetection.setVisibility(View.GONE);
            sw360Detection.setVisibility(View.GONE);
        }
        else
        {
            swNoiseDetection.setChecked(
                    mSharedPreferences.getBoolean("chkaudiodetectionenabled", false));

            //save the setting directly on change
            swNoiseDetection.setOnClickListener(v ->
                                                {
                                                    // commit writes synchronously, so the stored value
                                                    // is current as soon as the click returns.
                                                    mSharedPreferences.edit()
                                                                      .putBoolean(
                                                                              "chkaudiodetectionenabled",
                                                                              swNoiseDetection.isChecked())
                                                                      .commit();
                                                });

            sw360Detection.setChecked(mSharedPreferences.getBoolean("chk360detectionenabled", false));

            //save the setting directly on change
            sw360Detection.setOnClickListener(v -> mSharedPreferences.edit()
                                                                     .putBoolean(
                                                                             "chk360detectionenabled",
                                                                             sw360Detection.isChecked())
                                                                     .commit());
        }

        btnMotionDetectionCamera.setVisibility(View.VISIBLE);
        btnMotionDetectionCamera.setEnabled(true);
        // Each tap branches on mainServiceState: any motion-detection state stops detection, plain
        // Recording asks the service to stop and kill itself, and every other state starts a new
        // detection with a countdown.
        btnMotionDetectionCamera.setOnClickListener(view1 ->
                                                    {
                                                        //cancelled
                                                        if ((mainServiceState.mEnmState ==
                                                             MainServiceTimeStampEnum.MainServiceState.MotionDetection) || (mainServiceState.mEnmState ==
                                                                                                                            MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection) || (mainServiceState.mEnmState ==
                                                                                                                                                                                                      MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init))
                                                        {
                                                            // The start branch disabled the switches, so
                                                            // stopping re-enables them.
                                                            swNoiseDetection.setEnabled(true);
                                                            sw360Detection.setEnabled(true);

                                                            if (MainService.IS_ACTIVITY_RUNNING)
                                                            {
                                                                // StopAndKill is sent only while the binding is
                                                                // live. The activity is then cast to
                                                                // GalleryActivity, so a different host activity
                                                                // would throw ClassCastException here.
                                                                if (mShouldUnbind.get())
                                                                {
                                                                    Intent intent =
                                                                            new Intent(BVRApplication
                                                                                    .context, MainService.class);
                                                                    intent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");

                                                                    // From Android O, a service started while the app
                                                                    // may be in the background has to go through
                                                                    // startForegroundService.
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                                    {
                                                                        BVRApplication.context.startForegroundService(intent);
                                                                    }
                                                                    else
                                                                    {
                                                                        BVRApplication.context.startService(intent);
                                                                    }

                                                                    GalleryActivity act = (GalleryActivity) requireActivity();
                                                                    act.ShowInterstitialAds();
                                                                }
                                                            }

                                                            // Unbinding replaces mainServiceState with a
                                                            // NotConneted one, stops polling and resets the
                                                            // button and text.
                                                            appUnbindIfRunning();

                                                            //Just in case
                                                            updateGUI(mainServiceState);

                                                            // The idle text and NotConneted state are then set
                                                            // explicitly, whatever updateGUI chose.
                                                            btnMotionDetectionCamera.setText(
                                                                    mContext.getResources().getString(
                                                                            R.string.camera_button_motiondetect));

                                                            mainServiceState.mEnmState =
                                                                    MainServiceTimeStampEnum.MainServiceState.NotConneted;

                                                            if (txtMotionDetection != null)
                                                            {
                                                                txtMotionDetection.setText("");
                                                            }
                                                        }
                                                        else if (mainServiceState.mEnmState == MainServiceState
                                                                .Recording)//In case that it's in the middle of a motion detection
                                                        {
                                                            // Only the service is told to stop; the binding and
                                                            // polling stay, so the following polls show the
                                                            // resulting state on the button.
                                                            Intent intent = new Intent(BVRApplication.context, MainService.class);
                                                            intent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");

                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                            {
                                                                BVRApplication.context.startForegroundService(intent);
                                                            }
                                                            else
                                                            {
                                                                BVRApplication.context.startService(intent);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            // The switches stay disabled until a stop tap
                                                            // re-enables them.
                                                            swNoiseDetection.setEnabled(false);
                                                            sw360Detection.setEnabled(false);

                                                            // 5 seconds stays as the countdown if the preference
                                                            // cannot be parsed.
                                                            counter = 5;

                                                            try
                                                            {
                                                                // The preference holds milliseconds as a string, and
                                                                // integer division gives whole seconds, e.g. "5000"
                                                                // gives 5 and "2500" gives 2. A non-numeric value
                                                                // throws NumberFormatException, which is logged
                                                                // below.
                                                                counter = (Integer.valueOf(
                                                                        mSharedPreferences.getString(
                                                                                "settings_motion_time_before_starting",
                                                                                "5000"))
                                                                           / 1000);
                                                            }
                                                            catch (Exception ex)
                                                            {
                                                                Log.e("BccTAG", ex.toString());
                                                            }

                                                            // Starting goes through the permission check, which
                                                            // either starts at once or requests permissions and
                                                            // is re-run by EasyPermissions after a full grant.
                                                            MotionDetectionFragmentBigButtonStartWithPermission();
                                                        }
                                                    });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Make sure all resources associated to the views are released properly
        unbindDrawables(rootView);
        // The old view tree is dropped here; onViewCreated looks the views up again from the next
        // inflated root.
        rootView = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // From here on, appUnbindIfRunning skips unbindService.
        mContext = null;
    }
    // </editor-fold>

    //region Permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied calls
        // and, once every requested permission is held, invokes the method annotated with the
        // matching request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        // Permanently denied permissions can only be granted from the app settings screen
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms))
        {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Called from the button and again by EasyPermissions after request 1991 is fully granted; the
     * annotation value and RC_CAMERA_PERM must stay equal.
     */
    @AfterPermissionGranted(1991)
    private void MotionDetectionFragmentBigButtonStartWithPermission()
    {
        final int RC_CAMERA_PERM = 1991;
        String[] perms = PermissionsUtil.GetPermissionStringsMotionDetection(mContext);

        // Have permissions, init surfaces and camera with motion detection
        if (EasyPermissions.hasPermissions(mContext, perms))
        {
            // The button is locked and the state set to MotionDetection_Init; updateGUI keeps that
            // state while polls still report NotConneted, so the button stays busy until the
            // service answers.
            btnMotionDetectionCamera.setText("...");
            txtMotionDetection.setText("");

            btnMotionDetectionCamera.setEnabled(false);

            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init;

            //Start a motion detection foreground service once the service is bound
            startIntent = new Intent(BVRApplication.context, MainService.class);
            startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection");

            // A plain startService with the FakeBind action comes before binding because doBinding
            // binds with flags 0, which does not create the service.
            Intent in = new Intent(BVRApplication.context, MainService.class);
            in.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
            BVRApplication.context.startService(in);

            doBinding();
        }
        else
        {
            // Do not have permissions, request them now
            String rationaleVideo;
            // Only the rationale wording depends on the Android version; the permission list comes
            // from PermissionsUtil.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                rationaleVideo = "Camera, audio & notifications permissions are needed for Android 13 or higher";
            }
            else
            {
                rationaleVideo = "Camera, audio & external storage permissions are needed";
            }

            PermissionHelper<Fragment> helper = PermissionHelper.newInstance(this);
            String positiveButton = helper.getContext().getString(android.R.string.ok);
            String negativeButton = helper.getContext().getString(android.R.string.cancel);
            // Request code 1991 ties the dialog result back to this method through its annotation.
            PermissionRequest request = new PermissionRequest.Builder(this, RC_CAMERA_PERM, perms).setRationale(rationaleVideo).setPositiveButtonText(positiveButton).setNegativeButtonText(negativeButton).setTheme(R.style.Widget_App_Chip).build();

            EasyPermissions.requestPermissions(request);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" [Binding] ">
    private void doBinding()
    {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        Intent intent = new Intent(requireActivity().getApplicationContext(), MainService.class);

        intent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
        // With flags 0 the binding does not create the service, so onServiceConnected arrives once
        // the service is running. A true result marks the binding as held for appUnbindIfRunning.
        if (BVRApplication.context.bindService(intent, mServiceConnection, 0))
        {
            mShouldUnbind.set(true);
            mBound = true;
        }
    }

    /**
     * Needs the views and mContext. It is called from onStop and from the button, both before
     * onDestroyView and onDetach clear them. It unbinds whenever a binding is held.
     */
    public void appUnbindIfRunning()
    {
        try
        {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; the catch logs it and the finally still clears both flags.
            if (mBound && (mContext != null))
            {
                BVRApplication.context.unbindService(mServiceConnection);
            }
        }
        catch (Exception ex)
        {
            Log.e("BccTAG", "DoUnBinding" + ex.toString());
        }
        finally
        {
            if (mShouldUnbind != null)
            {
                mShouldUnbind.set(false);
            }
            mBound = false;
        }

        // A fresh NotConneted state replaces the shared one, so the next button tap takes the
        // start branch.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);

        //stop update task
        if (handler != null)
        {
            // Removing the poll task ends the once-a-second updates until a new connection posts
            // another one.
            handler.removeCallbacks(updateTask);
        }

        btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect));

        txtMotionDetection.setText("");
    }
    // </editor-fold>

    //********************************************************************************************
    //
    // A U D I O
    //
    //********************************************************************************************
    //region UI
    SwitchMaterial swNoiseDetection;
    /**
     * Both switches mirror the chkaudiodetectionenabled and chk360detectionenabled preferences and
     * are disabled while a started detection runs.
     */
    SwitchMaterial sw360Detection;
    //endregion UI

    //********************************************************************************************
    //
    // [E N D] A U D I O
    //
    //********************************************************************************************

    //********************************************************************************************
    //
    // S E R V I C E
    //
    //********************************************************************************************
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        //If the server process has crashed/kiled grecefuly, it’s now marked as dead and the only way to use it again is to bind a new connection.
        @Override
        public void onBindingDied(ComponentName name)
        {
            // Clearing the flag makes polling report NotConneted; appUnbindIfRunning still
            // unbinds the dead binding.
            try
            {
                ServiceConnection.super.onBindingDied(name);

                Log.e("BccTAG", "CameraFragment::onBindingDied");

                mBoundService = null;

                if (mShouldUnbind != null)
                {
                    mShouldUnbind.set(false);
                }
            }
            catch (Exception ex)
            {
                Log.e("BccTAG", ex.toString());
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            try
            {
                // The cast succeeds only when the service runs in this app's process and returns
                // its MyBinder.
                MainService.MyBinder myBinder = (MainService.MyBinder) service;
                mBoundService = myBinder.getService();

                // The pending start is sent only once. After StartForegroundFromGUI(false), the
                // StartMotionDetection intent goes out through ContextCompat, which uses
                // startForegroundService on Android O and later. startIntent is then cleared, so a
                // reconnect does not start detection again.
                if ((startIntent != null) && (mContext != null))
                {
                    mBoundService.StartForegroundFromGUI(false);
                    ContextCompat.startForegroundService(mContext, startIntent);
                    startIntent = null;
                }

                // Any earlier poll task is removed first so that only one loop runs; the new task
                // then reposts itself every second.
                if (handler != null)
                {
                    handler.removeCallbacks(updateTask);
                }
                updateTask = new CameraMotionDetectionUpdateTask(CameraMotionDetectionFragment.this);
                handler.post(updateTask);
            }
            catch (Exception ex)
            {
                Log.e("BccTAG", ex.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            try
            {
                // Clearing the flag makes the next poll report NotConneted; mBound keeps the
                // binding for appUnbindIfRunning.
                mBoundService = null;

                if (mShouldUnbind != null)
                {
                    mShouldUnbind.set(false);
                }
            }
            catch (Exception ex)
            {
                Log.e("BccTAG", ex.toString());
            }
        }
    };
    //********************************************************************************************
    //
    // [E N D] S E R V I C E
    //
    //********************************************************************************************

    //********************************************************************************************
    //
    // M i s c e l l a n e o u s   F u n c t i o n s
    //
    //********************************************************************************************
    //region Miscellaneous Functions
    private void unbindDrawables(View view)
    {
        // Clearing each background drawable's callback drops its reference back to the view.
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
        }
        // Children are visited depth-first and then removed; AdapterView is skipped because its
        // removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView))
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }

        //Release the view references
        btnMotionDetectionCamera = null;
        txtMotionDetection = null;
    }
    //endregion Miscellaneous Functions
    //
    // [E n d] M i s c e l l a n e o u s   F u n c t i o n s
    //*******************************************************************************************

    //region >>>>>>>>/-=-=-/[    U I    _    F U N C S    ]\-=-=-\<<<<<<<<<<<<<
    /**
     * Updates the info
     */
    public void updateGUI(MainServiceTimeStampDTO timestamp)
    {
        // While a start is pending (MotionDetection_Init), a NotConneted poll is ignored, so the
        // busy button and the countdown wait for the service to connect instead of falling back to
        // idle.
        if ((mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Init) && (timestamp.mEnmState ==
                                                                                                              MainServiceTimeStampEnum.MainServiceState.NotConneted))
        {
            return;
        }

        //Set the state always from the thread here.
        mainServiceState.mEnmState = timestamp.mEnmState;

        if (txtMotionDetection != null)
        {
            //Check if timer still runnning
            if (counter > 0)
            {
                counter--;

                //show remaining seconds before start recording
                txtMotionDetection.setText(String.valueOf(counter + 1));
            }
            else
            {
                txtMotionDetection.setText("");
            }
        }

        // The button follows the state just copied. Recording allows a stop tap,
        // Listening_Snapshot and Init lock the button, the motion-detection states show the stop
        // text, and anything else, NotConneted included, shows the enabled start text.
        if (mainServiceState.mEnmState == MainServiceState.Recording)
        {
            btnMotionDetectionCamera.setEnabled(true);

            btnMotionDetectionCamera.setText("Stop\nRecording");
        }
        else if (mainServiceState.mEnmState == MainServiceState.Listening_Snapshot)
        {
            btnMotionDetectionCamera.setEnabled(false);
            btnMotionDetectionCamera.setText("Snapshoting...");
        }
        else if (mainServiceState.mEnmState == MainServiceState.Init)
        {
            btnMotionDetectionCamera.setEnabled(false);
            btnMotionDetectionCamera.setText("...");
        }
        else if ((mainServiceState.mEnmState == MainServiceState.MotionDetection) || (timestamp.mEnmState ==
                                                                                      MainServiceState.Recording_Motion_Detection) || (timestamp.mEnmState ==
                                                                                                                                       MainServiceState.MotionDetection_Init))
        {
            btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect_stop));
            btnMotionDetectionCamera.setEnabled(true);
        }
        else
        {
            btnMotionDetectionCamera.setEnabled(true);
            btnMotionDetectionCamera.setText(mContext.getResources().getString(R.string.camera_button_motiondetect));
        }
    }
}
//
// [E N D]  U I   F U N C S
//
//endregion>>>>>>>>/-=-=-/    U I    _    F U N C S    \-=-=-\<<<<<<<<<<<<
