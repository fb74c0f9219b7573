/*
 * Drives one start/stop recording button and its snapshot, flip, pause and time-text views by
 * talking to MainService in two ways: command intents sent with startService or
 * startForegroundService, and a bound connection used only to read the service's state. onStart
 * binds when the service reports itself running, and onServiceConnected then posts a
 * CameraUpdateTask that calls updateGui about once a second with the service's timestamp object.
 * updateGui keeps mainServiceState as the last accepted state, and the big button's click handler
 * reads that same state to choose between starting and stopping. Starting first checks permissions
 * through EasyPermissions; if the service is not running it is started and bound, and the stored
 * startIntent is delivered once the connection comes up. onStop unbinds, stops polling and resets
 * the buttons to idle.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.utils.SettingsUtils;
import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class CameraFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Set in onAttach and cleared in onDetach; several paths fall back to getContext or the
     * application context when it is null.
     */
    public Context mContext;
    /**
     * Filled lazily by CameraUpdateTask from getActivity; while it stays null, polls skip their
     * GUI update but keep rescheduling.
     */
    public FragmentActivity act;
    public SharedPreferences mSharedPreferences;
    //UI
    public MaterialButton btnCamera; //big switch
    /**
     * Looked up in onViewCreated and set to null by unbindDrawables when the view is destroyed, so
     * code that can run after that must null-check them.
     */
    public ImageButton btnFlashLight, btnCameraSnapshot, btnPause;
    /**
     * Tied to the looper of the thread that constructs the fragment; it runs CameraUpdateTask, so
     * polls and the GUI changes they cause happen on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted big-button click, used to drop
     * clicks that follow within 2000 ms.
     */
    public long mLastClickTime = 0;
    /**
     * Last state accepted by updateGui; the big-button and pause handlers read it. updateGui
     * changes this object's mEnmState in place, and other paths replace the whole object.
     */
    public MainServiceTimeStampDTO mainServiceState;
    /**
     * Copied from preferences in onStart; they decide whether the flash and snapshot buttons may
     * be shown.
     */
    public boolean IsShowFlashIcon = false, IsAllowSnapshot = false;
    public TextView txtCamera = null;
    public View rootView = null;
    /**
     * Counts polls that show a stuck, error or timestamp-less state. It is reset when it passes
     * the first limit in updateGui or when a recording poll carries a timestamp.
     */
    public int notConnectingCounter = 0;
    /**
     * Created once in onViewCreated if absent and used for the preference lookups in onStart.
     */
    public SettingsUtils utils;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect or binding death;
     * CameraUpdateTask reads the timestamp from it only while it is non-null.
     */
    public MainService mBoundService;
    /**
     * True while a binding is believed to exist. It gates every command sent to the service. It
     * is null until onCreate.
     */
    public AtomicBoolean mShouldUnbind;
    /**
     * True from a successful bindService until unbindService, even while disconnected.
     */
    private boolean mIsBound = false;
    /**
     * The current polling runnable; it is removed from the handler before a new one is posted and
     * when unbinding, so a reconnect does not start a second loop.
     */
    public CameraUpdateTask updateTask;

    /**
     * The same instance is passed to bindService in doBinding and to unbindService in
     * unbindIfRunning, which the platform needs to match the two calls.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been established,
            // giving us the service object we can use to interact with the service.
            try {
                // Assumes the service hands back a MainService.MyBinder; any failure in this block
                // is caught and logged, leaving polling unstarted.
                mBoundService = ((MainService.MyBinder) service).getService();
                mShouldUnbind.set(true); //atomic
                // A pending start request from the big button is sent only once the binding is
                // live, then cleared so a later reconnect does not send it again.
                if (startIntent != null && mContext != null) {
                    ContextCompat.startForegroundService(mContext, startIntent);
                    startIntent = null;
                    mBoundService.StartForegroundFromGUI(false);
                }
                // Removing the earlier task before posting a new one keeps a single
                // once-per-second poll loop per connection.
                if (handler != null)
                    handler.removeCallbacks(updateTask);
                updateTask = new CameraUpdateTask(CameraFragment.this);
                handler.post(updateTask);
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // Clearing the service and the flag makes the next poll report NotConneted and
                // makes the button handlers send nothing; mIsBound stays true so unbindService is
                // still called later.
                mBoundService = null;
                if (mShouldUnbind != null)
                    mShouldUnbind.set(false);
            } catch (java.lang.Exception e) {
                Log.e("BccTAG", e.toString());
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            try {
                // Handled like a disconnect, so polls fall back to the NotConneted placeholder.
                ServiceConnection.super.onBindingDied(name);
                Log.e("BccTAG", "CameraFragment::onBindingDied");
                mBoundService = null;
                if (mShouldUnbind != null)
                    mShouldUnbind.set(false);
            } catch (java.lang.Exception e) {
                Log.e("BccTAG", e.toString());
            }
        }
    };
    /**
     * Start command held until onServiceConnected sends it; onStart clears it when the service is
     * already running so an old request is not replayed.
     */
    public Intent startIntent = null;

    public CameraFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getContext when onAttach did not supply a context, since the preference
        // lookup below needs one.
        if (mContext == null)
            mContext = getContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Starting in Init lets the first big-button click take the start branch.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Init);
        // Created here, so code that may run before onCreate, such as the connection callbacks and
        // unbindIfRunning, null-checks it.
        mShouldUnbind = new AtomicBoolean(false);//atomic
        mSharedPreferences.getBoolean("IsLegacy", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        rootView = inflater.inflate(R.layout.camera_fragment, container, false);
        if (mContext != null)
            mContext = BVRApplication.context;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches drawable callbacks, removes child views and nulls the button fields, so any
        // later GUI update has to tolerate null views.
        unbindDrawables(rootView);
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Request code 1990 ties this method to the request below; once all permissions for that code
     * are granted EasyPermissions calls it again, so the start continues without a second click.
     */
    @AfterPermissionGranted(1990)
    private void CameraFragmentBigButtonStartWithPermission() {
        //User clicked start
        String[] perms = PermissionsUtil.GetPermissionStrings(mContext);

        if (EasyPermissions.hasPermissions(mContext, perms)) {
            try {
                //now make sure other switches are off when starting this
                mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Recording_Init;
                btnCamera.setText("...");
                btnCamera.setPressed(true);
                if (txtCamera != null)
                    txtCamera.setText("");
                btnCamera.setEnabled(false);

                // The two other capture modes are switched off in preferences before starting;
                // commit writes synchronously, so the values are stored before the start intent is
                // sent.
                if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("chkWebRTCEnabled", false).commit();
                    showVeryShortToast("Switching from baby monitoring");
                }
                if (mSharedPreferences.getBoolean("chkFilterCamera", false)) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("chkFilterCamera", false).commit();
                    showVeryShortToast("Switching from filter camera");
                }

                mSharedPreferences.getBoolean("pref_test_android11_foreground_fix", false);

                // Kept in startIntent so onServiceConnected can send it when
                // startIntentWithService has to start and bind the service first.
                startIntent = new Intent(BVRApplication.context, MainService.class);
                startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndRecord");

                startIntentWithService(startIntent);
            } catch (Exception ex) {
                // On any failure the buttons return to the idle layout so the user can try again.
                Log.e("BccTAG", ex.toString());
                btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                btnCamera.setPressed(false);
                btnCameraSnapshot.setVisibility(View.INVISIBLE);
                btnCamera.setEnabled(true);
                if (txtCamera != null)
                    txtCamera.setText("");
                btnFlashLight.setVisibility(View.INVISIBLE);
                btnPause.setVisibility(View.INVISIBLE);
            }
        } else {
            // Do not have permissions, request them now
            String message = getString(R.string.camerafragment_rational_permissions);

            // On Android 13 and later the rationale is replaced by a fixed message that also names
            // notifications.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                message = "Camera, audio & notifications permissions are needed for Android 13 or higher";
            }
            PermissionHelper<Fragment> fr = PermissionHelper.newInstance(this);
            String rationale = message;
            String rationale2 = rationale;
            if (rationale == null) {
                rationale2 = fr.getContext().getString(R.string.rationale_ask);
            }
            String ok2 = fr.getContext().getString(android.R.string.ok);
            String cancel2 = fr.getContext().getString(android.R.string.cancel);
            // Request code 1990 matches the annotation above, so a full grant reruns the start
            // method.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 1990, perms).setRationale(rationale2).setPositiveButtonText(ok2).setNegativeButtonText(cancel2).setTheme(R.style.Widget_App_Chip).build());
        }
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback and removing
     * the children of each ViewGroup except AdapterViews, whose removeAllViews throws. The button
     * fields are nulled on every recursive call, not only the top one.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        btnCamera = null;
        btnPause = null;
        btnCameraSnapshot = null;
        btnFlashLight = null;
        txtCamera = null;
    }

    /**
     * Unbinds whenever the connection is registered. The flag is always cleared in finally. It
     * then resets the state to NotConneted, stops polling and shows the idle buttons.
     */
    public void unbindIfRunning() {
        try {
            // mIsBound, not mShouldUnbind, guards unbindService, because a disconnect clears
            // mShouldUnbind while the registration still has to be released.
            if (mIsBound) {
                // Cleared before the call so an exception from unbindService cannot lead to a
                // second unbind attempt.
                mIsBound = false;
                BVRApplication.context.unbindService(mServiceConnection);
            }
        } catch (java.lang.Exception e) {
            Log.e("BccTAG", e.toString());
        } finally {
            if (mShouldUnbind != null)
                mShouldUnbind.set(false); //atomic
        }
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
        if (handler != null)
            handler.removeCallbacks(updateTask);
        // Uses mContext and the button fields without checks, so this must run while the fragment
        // is attached and its view exists.
        btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
        btnCamera.setPressed(false);
        btnCameraSnapshot.setVisibility(View.INVISIBLE);
        btnCamera.setEnabled(true);
        if (txtCamera != null)
            txtCamera.setText("");
        btnFlashLight.setVisibility(View.INVISIBLE);
        btnPause.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends StopAndKill only when the service reports running and a binding is believed live, then
     * shows an interstitial through the host, which must be a GalleryActivity. Unbinding and the
     * GUI refresh happen in every case.
     */
    public void stopRecordingFromBigButton() {
        if (MainService.IS_ACTIVITY_RUNNING) {
            if (mShouldUnbind.get()) {
                final Intent intent = new Intent(BVRApplication.context, MainService.class);
                intent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                // From API 26 startForegroundService is the call that may start a service while
                // the app is in the background; older versions use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(intent);
                } else {
                    BVRApplication.context.startService(intent);
                }

                ((GalleryActivity) requireActivity()).ShowInterstitialAds();
            }
        }
        unbindIfRunning();
        // mainServiceState now holds NotConneted, so this call shows the idle layout: start label,
        // button enabled, extra buttons hidden.
        updateGui(mainServiceState);
    }

    /**
     * Binds with flags 0, without BIND_AUTO_CREATE, so it only connects to a service that is
     * already started. On success both flags are set before onServiceConnected runs, so commands
     * gated on mShouldUnbind can go out before mBoundService is set.
     */
    public void doBinding() {
        final Intent intent = new Intent(BVRApplication.context, MainService.class);
        intent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
        if (BVRApplication.context.bindService(intent, mServiceConnection, 0)) {
            mShouldUnbind.set(true);
            mIsBound = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnCamera = view.findViewById(R.id.btnCamera);
        btnFlashLight = view.findViewById(R.id.btnFlashlight);
        btnPause = view.findViewById(R.id.btnpause);
        btnCameraSnapshot = view.findViewById(R.id.btnCameraSnapshot);
        txtCamera = view.findViewById(R.id.txtCamera);
        if (utils == null)
            utils = new SettingsUtils(mContext);
        //---------------------------------------------------------------------------------------------
        // IsAllowSnapshot is assigned in onStart, which runs after this. On first creation it
        // is still false, so the listener below is attached regardless of it.
        if (IsAllowSnapshot) {
            btnCameraSnapshot.setVisibility(View.VISIBLE);
        }
        // Each command button sends its intent only when the service reports running and a binding
        // is believed live; taps while disconnected do nothing.
        btnCameraSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {
                        final Intent intent = new Intent(BVRApplication.context, MainService.class);
                        intent.setAction("com.selvitro.backgroundcapturecamera.action.MakeSnapshotFromCameraFragment");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            BVRApplication.context.startForegroundService(intent);
                        } else {
                            BVRApplication.context.startService(intent);
                        }
                    }
                }
            }
        });
        // Sends the Flip action under the same running-and-bound gate.
        btnFlashLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainService.IS_ACTIVITY_RUNNING) {
                    if (mShouldUnbind.get()) {
                        final Intent intent = new Intent(BVRApplication.context, MainService.class);
                        intent.setAction("com.selvitro.backgroundcapturecamera.action.Flip");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            BVRApplication.context.startForegroundService(intent);
                        } else {
                            BVRApplication.context.startService(intent);
                        }
                    }
                }
            }
        });
        // Pause exists only on API 24 and later; on older versions a click does nothing. A last
        // polled state of Recording sends Pause, and any other state sends Resume.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
                        if (MainService.IS_ACTIVITY_RUNNING) {
                            if (mShouldUnbind.get()) {
                                final Intent intent = new Intent(BVRApplication.context, MainService.class);
                                intent.setAction("com.selvitro.backgroundcapturecamera.action.Pause");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    BVRApplication.context.startForegroundService(intent);
                                } else {
                                    BVRApplication.context.startService(intent);
                                }
                            }
                        }
                        // The icon changes whether or not an intent was sent.
                        btnPause.setImageResource(R.drawable.btn_resume);
                    } else //resume
                    {
                        if (MainService.IS_ACTIVITY_RUNNING) {

                            if (mShouldUnbind.get()) {
                                final Intent intent = new Intent(BVRApplication.context, MainService.class);
                                intent.setAction("com.selvitro.backgroundcapturecamera.action.Resume");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    BVRApplication.context.startForegroundService(intent);
                                } else {
                                    BVRApplication.context.startService(intent);
                                }
                            }
                        }
                        btnPause.setImageResource(R.drawable.btn_pause);
                    }
                }
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a click at 10500 ms after an accepted one at 9000 ms gives 1500 <
                // 2000, so it returns without updating mLastClickTime.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {return;}//disable fast spam clicks
                mLastClickTime = SystemClock.elapsedRealtime();
                // These idle-like states start recording; every other state, including Recording,
                // Recording_Pause, Recording_Init and Error, takes the stop path.
                if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Stopped
                        || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening
                        || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.NotConneted
                        || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot
                        || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init
                        || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection) {
                    CameraFragmentBigButtonStartWithPermission();
                } else {
                    if (txtCamera != null)
                        txtCamera.setText("");
                    stopRecordingFromBigButton();
                }
            }
        });
    }

    /**
     * At start here will do binding to check if service already running on
     */
    @Override
    public void onStart() {
        super.onStart();
        // Preferences are reread on every start, so changes made in settings apply when the screen
        // returns.
        IsShowFlashIcon = utils.GetPrefBooleanKey("chkFlashOnRecordingFragment");
        IsAllowSnapshot = utils.GetPrefBooleanKey("chkallowsnapshot");
        // When the service is running, binding leads to onServiceConnected, which starts polling;
        // the startIntent is cleared first so an old start request is not resent.
        if (MainService.IS_ACTIVITY_RUNNING) {
            startIntent = null;
            //if it is running - binding is needed
            doBinding();
        } else {
            // Otherwise no binding is made, the state becomes NotConneted and the idle layout is
            // shown directly; no polling runs until a later bind.
            mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
            if (mContext == null)
                mContext = getContext();
            btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
            btnCamera.setPressed(false);
            btnCameraSnapshot.setVisibility(View.INVISIBLE);
            btnCamera.setEnabled(true);
            if (txtCamera != null)
                txtCamera.setText("");
            btnFlashLight.setVisibility(View.INVISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
        }
        // Applies the current state at once instead of waiting for the first poll.
        updateGui(mainServiceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding here stops the poll loop while the fragment is stopped; onStart binds again.
        unbindIfRunning();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When a permission was denied with "don't ask again", only the system settings can grant
        // it, so that screen is offered.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Applies one polled state in three steps: suspect states are counted and replaced by the
     * previous state, recording states update the time text and the lost-timestamp count, and the
     * big button's label, pressed and enabled flags are set. Any exception is logged and the rest
     * of the update is skipped.
     */
    public void updateGui(MainServiceTimeStampDTO obj) {
        try {
            String timeStamp = "";
            MainServiceTimeStampEnum.MainServiceState curState;

            if (obj != null)
                timeStamp = obj.mTime;
            curState = obj.mEnmState;
            // previous is the same object as mainServiceState, so the assignment below changes the
            // stored state in place.
            MainServiceTimeStampDTO previous = mainServiceState;
            MainServiceTimeStampEnum.MainServiceState prevState = previous.mEnmState;
            //---------------logic to try to make sure we don't lost connection with the recording service
            if ((prevState == MainServiceTimeStampEnum.MainServiceState.Recording_Init && (curState == MainServiceTimeStampEnum.MainServiceState.NotConneted || curState == MainServiceTimeStampEnum.MainServiceState.Listening_Init))
                    || curState == MainServiceTimeStampEnum.MainServiceState.Error || curState == MainServiceTimeStampEnum.MainServiceState.Recording_Init) {
                notConnectingCounter++;
                if (notConnectingCounter > 10) {
                    //attempt to stop everything
                    notConnectingCounter = 0; //reset
                    if (txtCamera != null)
                        txtCamera.setText("");
                    stopRecordingFromBigButton();
                    return;
                }
                // The display keeps following the previous state while the suspect one is ignored.
                curState = prevState; //revert change
            } else {
                previous.mEnmState = curState;
            }

            if (curState == MainServiceTimeStampEnum.MainServiceState.Recording
                    || curState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause) {
                // An empty timestamp while recording counts as a lost connection. A poll with a
                // timestamp resets the counter, and so does the stop once it passes 8.
                if (timeStamp.equals("")) {
                    //no time stamp: connection to the recording service may be lost
                    notConnectingCounter++;
                    // The same counter as above is used; with it at 8, one more empty-timestamp
                    // poll makes it 9, resets it and stops recording.
                    if (notConnectingCounter > 8) {
                        notConnectingCounter = 0;
                        stopRecordingFromBigButton();
                        return;
                    }
                } else {
                    notConnectingCounter = 0;
                }

                // The elapsed time text is written only while actively recording; while paused the
                // last text stays.
                if (curState == MainServiceTimeStampEnum.MainServiceState.Recording && txtCamera != null)
                    txtCamera.setText(timeStamp);

                if (IsAllowSnapshot && btnCameraSnapshot.getVisibility() == View.INVISIBLE)
                    btnCameraSnapshot.setVisibility(View.VISIBLE);

                if (btnPause != null && btnPause.getVisibility() == View.INVISIBLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    btnPause.setVisibility(View.VISIBLE);

                // An empty timestamp hides the snapshot button again, after the line above may
                // have just shown it.
                if (TextUtils.isEmpty(timeStamp) && btnCameraSnapshot != null && btnCameraSnapshot.getVisibility() == View.VISIBLE)
                    btnCameraSnapshot.setVisibility(View.INVISIBLE);

            } else if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection) {
                // After the step above, mainServiceState.mEnmState equals curState, so this branch
                // tests the current state.
                if (txtCamera != null)
                    txtCamera.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && btnPause != null && btnPause.getVisibility() == View.INVISIBLE)
                    btnPause.setVisibility(View.VISIBLE); //only API 24+

                if (IsAllowSnapshot) {
                    if (btnCameraSnapshot.getVisibility() == View.INVISIBLE)
                        btnCameraSnapshot.setVisibility(View.VISIBLE);

                } else {
                    if (btnCameraSnapshot.getVisibility() == View.VISIBLE)
                        btnCameraSnapshot.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any other state clears the time text and hides the pause and snapshot buttons.
                if (txtCamera != null)
                    txtCamera.setText("");
                if (btnPause != null && btnPause.getVisibility() == View.VISIBLE)
                    btnPause.setVisibility(View.INVISIBLE);

                if (btnCameraSnapshot != null && btnCameraSnapshot.getVisibility() == View.VISIBLE)
                    btnCameraSnapshot.setVisibility(View.INVISIBLE);
            }

            if (curState == MainServiceTimeStampEnum.MainServiceState.Error
                    || curState == MainServiceTimeStampEnum.MainServiceState.NotConneted
                    || curState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init
                    || curState == MainServiceTimeStampEnum.MainServiceState.Stopped
                    || curState == MainServiceTimeStampEnum.MainServiceState.Listening
                    || curState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot
                    || curState == MainServiceTimeStampEnum.MainServiceState.MotionDetection) {
                //make all visible as stopped
                if (mContext == null)
                    mContext = BVRApplication.context;
                // Idle or listening states restore the start label and enable the big button, and
                // the extra buttons are hidden.
                if (btnCamera != null && btnCamera.getText() != getResources().getString(R.string.camera_fragment_record_start)) {
                    btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                    btnCamera.setPressed(false);
                }
                if (btnCameraSnapshot != null && btnCameraSnapshot.getVisibility() == View.VISIBLE)
                    btnCameraSnapshot.setVisibility(View.INVISIBLE);

                if (btnCamera != null && !btnCamera.isEnabled())
                    btnCamera.setEnabled(true);
                if (btnFlashLight != null)
                    btnFlashLight.setVisibility(View.INVISIBLE);
                if (btnPause != null)
                    btnPause.setVisibility(View.INVISIBLE);

            } else if (curState == MainServiceTimeStampEnum.MainServiceState.Recording
                    || curState == MainServiceTimeStampEnum.MainServiceState.Recording_Pause) {
                // Recording or paused: the big button shows the stop label and is enabled, and
                // flash shows only when the preference allows it.
                if (mContext == null)
                    mContext = BVRApplication.context;
                if (btnCamera != null)
                    btnCamera.setPressed(true);
                if (btnCamera != null)
                    btnCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_stop));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    btnPause.setVisibility(View.VISIBLE);

                if (btnCamera != null && !btnCamera.isEnabled())
                    btnCamera.setEnabled(true);
                if (IsShowFlashIcon)
                    btnFlashLight.setVisibility(View.VISIBLE);
            } else if (curState == MainServiceTimeStampEnum.MainServiceState.Recording_Init
                    || curState == MainServiceTimeStampEnum.MainServiceState.Listening_Init) {
                // Start-up states show the waiting label and disable the big button until a later
                // poll settles the state.
                if (btnCamera != null)
                    btnCamera.setText("...");
                if (btnCamera != null)
                    btnCamera.setPressed(true);
                if (btnFlashLight != null)
                    btnFlashLight.setVisibility(View.INVISIBLE);
                if (btnPause != null)
                    btnPause.setVisibility(View.INVISIBLE);

                if (btnCamera != null && btnCamera.isEnabled())
                    btnCamera.setEnabled(false);
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /**
     * If the service is not running, it is started with FakeBind and then bound. The real start
     * intent is sent later from onServiceConnected through startIntent, as it is when the service
     * runs but this screen is not bound. Otherwise the intent is sent directly.
     */
    public void startIntentWithService(final Intent intent) {
        try {
            // Plain startService with FakeBind makes the service exist first, because doBinding's
            // bind call does not create it.
            if (!MainService.IS_ACTIVITY_RUNNING) {
                // start service first, check it's running
                Intent intent2 = new Intent(BVRApplication.context, MainService.class);
                intent2.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
                // Start the service if this isn't already running
                BVRApplication.context.startService(intent2);
                doBinding(); //calls updateGUI
            } else if (!mShouldUnbind.get()) {
                // Not bound, so bind; onServiceConnected then delivers startIntent.
                doBinding();
            } else {
                // Already bound: the command goes straight to the service, and startIntent stays
                // set, so onServiceConnected would send it if it runs again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(intent);
                } else {
                    BVRApplication.context.startService(intent);
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /* * Show a toast for a very short time
     * @param msg to show*/
    public void showVeryShortToast(String msg) {
        try {
            final Activity activity = getActivity();
            // Skipped when the activity is gone or finishing, so no toast is shown for a closing
            // screen.
            if (activity != null && !activity.isFinishing()) {
                // On API 25 ToastCompat is used, and its listener logs the message when the window
                // token is rejected instead of letting the toast crash.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    final ToastCompat toast = ToastCompat.makeText(mContext, msg, Toast.LENGTH_SHORT);
                    toast.setBadTokenListener(badToast -> Log.e("BccTAG", msg));
                    toast.show();
                    // Both kinds of toast are cancelled after 1000 ms, ending them before
                    // LENGTH_SHORT would.
                    new Handler().postDelayed(new CompatToastCanceller(toast), 1_000);
                } else {
                    final Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                    toast.show();
                    new Handler().postDelayed(new ToastCanceller(toast), 1_000);
                }
            }
        } catch (Exception e) {
            Log.e("BccTAG", "CameraMotionFragment::" + e.toString());
        }
    }


}
