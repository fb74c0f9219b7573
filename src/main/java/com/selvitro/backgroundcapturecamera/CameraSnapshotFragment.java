/*
 * Lets the user start and stop a snapshot-listening mode in MainService and ask it for single
 * snapshots, while mirroring the service's state on two buttons. The big button either sends
 * StopAndKill and unbinds, or checks permissions and builds a start intent from the Continuous,
 * HDR and OCR switches. It then starts or binds the service as needed. The intent is sent either
 * at once or from onServiceConnected, which also starts a one-second poll of the service timestamp
 * that feeds UpdateGUI. mShouldUnbind, startIntent and mainServiceState are shared by these paths.
 * onStart binds only when the service reports running, and onStop always unbinds and stops
 * polling.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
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

/**
 * Keeps at most one polling loop alive, and keeps the big button's meaning tied to the last state
 * stored in mainServiceState.
 */
public class CameraSnapshotFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Set in onServiceConnected and cleared on disconnect or a dead binding; polling reads it only
     * while mShouldUnbind is set and it is non-null.
     */
    private MainService mBoundService;

    private SharedPreferences mSharedPreferences;
    /**
     * True only after bindService returned true and before an unbind. Polling reads
     * the service only while it is set, and unbinding happens only while it is set.
     */
    private AtomicBoolean mShouldUnbind;

    private Button btnSnapshotCamera;
    private ImageButton btnSnapshotSnapshot;
    private TextView txtSnapshot = null;
    private View rootView = null;

    private SwitchMaterial swContinous;
    private SwitchMaterial swHdr;
    private SwitchMaterial swOCR;
    /**
     * Last state applied to the buttons. The big button's click branch reads mEnmState, and
     * UpdateGUI both reads and overwrites it.
     */
    private MainServiceTimeStampDTO mainServiceState;

    /**
     * Current polling runnable; it is replaced on each connect and removed on unbind.
     */
    Runnable updateTask;

    /**
     * Bound to the Looper of the thread that constructs the fragment; the polling runnable and its
     * UpdateGUI calls run there.
     */
    private final Handler handler = new Handler();

    private SettingsUtils utils;
    private Context mContext;
    private FragmentActivity act;

    /**
     * Passed to bindService with flags 0, so binding never creates the service; these callbacks
     * come only while the service is running.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            try {
                // The cast expects MainService's own binder in this process; a ClassCastException
                // lands in the catch below and is only logged.
                MainService.MyBinder binder = (MainService.MyBinder) iservice;
                mBoundService = binder.getService();
                // startIntent is set only by the big button and cleared once sent or in onStart, so
                // a rebind after returning to the screen does not start capture again. If the service was
                // not running, this is where the held start intent is finally sent.
                if (startIntent != null && mContext != null) {
                    mBoundService.StartForegroundFromGUI(true);
                    ContextCompat.startForegroundService(mContext, startIntent);
                    startIntent = null;
                }

                if(handler != null) {
                    // Removing the previous runnable first keeps a reconnect from running two
                    // polling loops that both post every second.
                    handler.removeCallbacks(updateTask);
                }

                // Poll the service state every second to refresh the buttons
                updateTask = new Runnable() {
                    @Override
                    public void run() {
                        if(act == null)
                        {
                            act = getActivity();
                        }

                        if (act != null) {
                            // Default used when not bound or the service is gone; UpdateGUI treats
                            // NotConneted as idle unless a start is pending.
                            MainServiceTimeStampDTO tmpdto = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);

                            if (mShouldUnbind.get()) {
                                if (mBoundService != null) {
                                    tmpdto = mBoundService.getTimestamp();
                                }
                            }

                            UpdateGUI(tmpdto);
                        }

                        // Reposts itself every 1000 ms even when no activity is attached; only
                        // removeCallbacks in AppUnBindIfRunnging or a later connect stops it.
                        handler.postDelayed(this, 1000);
                    }
                };

                handler.post(updateTask);

            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            try {
                // The binding stays registered, so the flag is kept for AppUnBindIfRunnging;
                // clearing the service stops polling from reading it.
                mBoundService = null;
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        }

        // The binding can no longer reconnect; as with a disconnect, only the service reference is
        // cleared and mShouldUnbind is left for the later unbind.
        public void onBindingDied(ComponentName name) {
            try {
                ServiceConnection.super.onBindingDied(name);
                Log.e("BccTAG", "CameraFragment::onBindingDied");
                mBoundService = null;
            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        }
    };

    /**
     * onCreate and the button handlers use this context for preferences and string resources;
     * onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null)
            mContext = getContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Init is not among the stop states checked by the big button, so the first press takes
        // the start branch.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Init);
        mShouldUnbind = new AtomicBoolean(false);
        mSharedPreferences.getBoolean("IsLegacy", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.camera_snapshot_fragment, container, false);
        if (mContext != null) {
            mContext = BVRApplication.context;
        }
        return rootView;
    }

    /**
     * Runs after onStop, so AppUnBindIfRunnging has already used the button fields that
     * unbindDrawables nulls here; later UpdateGUI calls skip them through their null checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindDrawables(rootView);
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions calls onPermissionsGranted or onPermissionsDenied and, when every
        // permission is granted, reruns the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int permsRequestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int permsRequestCode, List perms) {
        // If the user deny any permission then will show below dialog with two options Settings and Cancel
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms)) {
            Context con = getContext();
            String rationale = null;
            // Each text starts as null, so every isEmpty check picks the string resource shown in
            // the settings dialog.
            if (TextUtils.isEmpty(rationale)) {
                rationale = con.getString(R.string.rationale_ask_again);
            }
            String title = null;
            if (TextUtils.isEmpty(title)) {
                title = con.getString(R.string.title_settings_dialog);
            }
            String positiveButton = null;
            if (TextUtils.isEmpty(positiveButton)) {
                positiveButton = con.getString(android.R.string.ok);
            }
            String negativeButton = null;
            if (TextUtils.isEmpty(negativeButton)) {
                negativeButton = con.getString(android.R.string.cancel);
            }
            int requestCode = 16061;

            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(requestCode).build().
                    show();
        }
    }

    @Override
    public void onStart() {
        // Reconnects only to a running service. Otherwise it resets mainServiceState and the
        // buttons to idle without binding, which needs onViewCreated to have set the buttons.
        super.onStart();
        if (MainService.IS_ACTIVITY_RUNNING) {
            startIntent = null;
            DoBindning();
        } else {
            mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
            btnSnapshotCamera.setEnabled(true);
            btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot));
            btnSnapshotSnapshot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Unbind from the service.
        super.onStop();
        // Also stops polling and resets the buttons; this relies on running before onDestroyView
        // nulls them.
        AppUnBindIfRunnging();
    }

    /**
     * Binds through the application context with flags 0, so the binding does not depend on this
     * fragment's context and does not create the service. The flag is raised only when bindService
     * returns true.
     */
    private void DoBindning() {

        Intent bindIntent = new Intent(requireActivity().getApplicationContext(), MainService.class);
        bindIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
        boolean result = false;
        result = BVRApplication.context.bindService(bindIntent, mServiceConnection, 0);
        if (result)
            mShouldUnbind.set(true);
    }

    /**
     * Pending start intent that StartIntent, the big-button path and onServiceConnected share.
     */
    private Intent startIntent = null;

    /**
     * Not running: sends a FakeBind start to bring the service up, then binds so
     * onServiceConnected sends the held intent. Running but unbound: binds only. Bound: sends the
     * intent at once. The parameter shadows the field, and only the field is cleared.
     */
    void StartIntent(Intent startIntent) {
        try {
            if (!MainService.IS_ACTIVITY_RUNNING) {
                Intent kickStartServiceIntent = new Intent(BVRApplication.context, MainService.class);
                kickStartServiceIntent.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
                BVRApplication.context.startService(kickStartServiceIntent);
                DoBindning();
            } else if (!mShouldUnbind.get()) {
                // Not bound, so bind; onServiceConnected then delivers startIntent.
                DoBindning();
            } else {
                // From API 26 (O), a background start must go through startForegroundService, and
                // the service must then call startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(startIntent);
                } else {
                    BVRApplication.context.startService(startIntent);
                }
                this.startIntent = null;
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

    /**
     * Views come from rootView, which onCreateView set; the switches are looked up after the
     * listeners are attached, which is fine because the listeners read them only on click.
     */
    @Override
    public void onViewCreated(@Nullable @org.jetbrains.annotations.Nullable View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtSnapshot = rootView.findViewById(R.id.txtSnapshot);
        if (utils == null) {
            utils = new SettingsUtils(mContext);
        }

        btnSnapshotCamera = rootView.findViewById(R.id.btnSnapshotCamera);


        btnSnapshotSnapshot = rootView.findViewById(R.id.btnSnapshotSnapshot);
        btnSnapshotSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the service is running and bound, so a tap while a start is still
                // pending sends nothing.
                if (!MainService.IS_ACTIVITY_RUNNING || !mShouldUnbind.get())
                    return;

                // This local intent shadows the field; a snapshot request is sent at once and
                // never held for a later connect.
                Intent startIntent = new Intent(BVRApplication.context, MainService.class);
                startIntent.setAction("com.selvitro.backgroundcapturecamera.action.MakeSnapshotFromCameraFragment");
                startIntent.putExtra("swSnapshotHdr", swHdr.isChecked());
                startIntent.putExtra("swSnapshotOCR", swOCR.isChecked());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BVRApplication.context.startForegroundService(startIntent);
                } else {
                    BVRApplication.context.startService(startIntent);
                }
            }
        });

        btnSnapshotCamera.setVisibility(View.VISIBLE);
        btnSnapshotCamera.setEnabled(true);

        btnSnapshotCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These five states mean a listener is active or has failed, so the button acts as
                // stop; any other state starts. UpdateGUI shows the stop label for the same set.
                if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot ||
                        mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init ||
                        mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init ||
                        mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting ||
                        mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Error) {
                    btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot));
                    btnSnapshotSnapshot.setVisibility(View.INVISIBLE);

                    // StopAndKill is sent only when bound to a running service, while the unbind
                    // and reset below run in every case. The ads call requires the host activity
                    // to be a GalleryActivity.
                    if (MainService.IS_ACTIVITY_RUNNING) {
                        if (mShouldUnbind.get()) {
                            Intent startIntent = new Intent(BVRApplication.context, MainService.class);
                            startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                BVRApplication.context.startForegroundService(startIntent);
                            } else {
                                BVRApplication.context.startService(startIntent);
                            }
                            ((GalleryActivity) requireActivity()).ShowInterstitialAds();
                        }
                    }

                    // Unbinding sets mainServiceState to NotConneted. The call below, given that
                    // same object, therefore takes the idle branch and replaces the label set
                    // during unbinding with camera_button_snapshot.
                    AppUnBindIfRunnging();

                    UpdateGUI(mainServiceState);


                } else {
                    SnapshotFragmentBigButtonStartWithPermission();
                }
            }
        });

        swContinous = rootView.findViewById(R.id.swSnapshotContinuous);
        swHdr = rootView.findViewById(R.id.swSnapshotHdr);
        swOCR = rootView.findViewById(R.id.swSnapshotOCR);
    }

    /**
     * Called directly by the big button, and again by EasyPermissions with request code 1992 once
     * every requested permission is granted.
     */
    @AfterPermissionGranted(1992)
    private void SnapshotFragmentBigButtonStartWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStringsSnapshotting(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            try {
                // While the state is Listening_Snapshot_Init, UpdateGUI ignores NotConneted and
                // Listening_Snapshot_Init reports, so polling cannot reset the buttons to idle
                // before the service reports a new state.
                mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init;

                btnSnapshotCamera.setText("...");
                btnSnapshotCamera.setEnabled(false);
                btnSnapshotSnapshot.setVisibility(View.VISIBLE);
                // The Continuous switch picks the action, and the HDR and OCR switches travel as
                // boolean extras, as in the single-snapshot request.
                String action = swContinous.isChecked() ? "com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerContinuousSnapshoting" :
                        "com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListener";
                startIntent = new Intent(BVRApplication.context, MainService.class);
                startIntent.putExtra("swSnapshotHdr", swHdr.isChecked());
                startIntent.putExtra("swSnapshotOCR", swOCR.isChecked());

                startIntent.setAction(action);
                // StartIntent either sends the intent at once or leaves it in the field for
                // onServiceConnected; DoBindning is then called in every case.
                StartIntent(startIntent);
                DoBindning();


            } catch (Exception ex) {
                Log.e("BccTAG", ex.toString());
            }
        } else {
            // Do not have permissions, request them now
            String rationale = "Camera permissions are needed for snapshotting";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                rationale = "Camera & notifications permissions are needed for Android 13 or higher";
            }
            PermissionHelper<Fragment> helper = PermissionHelper.newInstance(this);
            // Request code 1992 matches the @AfterPermissionGranted annotation above, so a full
            // grant reruns this method.
            PermissionRequest request = new PermissionRequest.Builder(this, 1992, perms).setRationale(rationale).setPositiveButtonText(helper.getContext().getString(android.R.string.ok)).setNegativeButtonText(helper.getContext().getString(android.R.string.cancel)).setTheme(R.style.Widget_App_Chip).build();
            EasyPermissions.requestPermissions(request);
        }
    }

    /**
     * Maps a service state onto the two buttons and stores it. Example: after a start press the
     * state is Listening_Snapshot_Init, so a poll returning NotConneted returns early, while
     * Listening_Snapshot is stored and shows the stop label with the snapshot button visible. The
     * branches that read string resources need mContext.
     */
    private void UpdateGUI(MainServiceTimeStampDTO dto) {
        if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init &&
                (dto.mEnmState == MainServiceTimeStampEnum.MainServiceState.NotConneted ||
                        dto.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init)) {
            return;
        }

        mainServiceState.mEnmState = dto.mEnmState;
        // Recording is outside the stop set, so the button is disabled instead of being offered as
        // start or stop.
        if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording) {
            if (btnSnapshotCamera != null) {
                btnSnapshotCamera.setEnabled(false);
                btnSnapshotCamera.setText("Recording...");
            }
        } else if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot ||
                mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init ||
                mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init ||
                mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting ||
                mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Error) {
            if (btnSnapshotSnapshot != null && btnSnapshotCamera != null) {
                btnSnapshotSnapshot.setVisibility(View.VISIBLE);
                btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot_stop));
                btnSnapshotCamera.setEnabled(true);
            }
        } else if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init) {
            if (btnSnapshotSnapshot != null && btnSnapshotCamera != null) {
                btnSnapshotSnapshot.setVisibility(View.VISIBLE);
                btnSnapshotCamera.setText("...");
                btnSnapshotCamera.setEnabled(false);
            }
        } else {
            if (btnSnapshotCamera != null) {
                btnSnapshotCamera.setEnabled(true);
                btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_button_snapshot));
            }
            if (btnSnapshotSnapshot != null) {
                btnSnapshotSnapshot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Walks the tree depth-first, detaching background callbacks and removing the children of each
     * ViewGroup. AdapterView is skipped because its removeAllViews throws. Each recursive call
     * clears the three view fields.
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

        btnSnapshotCamera = null;
        btnSnapshotSnapshot = null;
        txtSnapshot = null;
    }

    /**
     * unbindService is called only when flagged. The flag is cleared in finally,
     * even if unbinding throws. This then stops polling and resets the UI, so the button fields
     * and mContext must be non-null.
     */
    private void AppUnBindIfRunnging() {
        try {
            if (mShouldUnbind != null && mShouldUnbind.get()) {
                if (mContext != null) {
                    // Unbinds on the same application context that DoBindning bound with; mContext
                    // only decides whether the call is made.
                    BVRApplication.context.unbindService(mServiceConnection);
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        } finally {
            if (mShouldUnbind != null)
                mShouldUnbind.set(false);
        }

        // A fresh NotConneted state makes the next big-button press take the start branch.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);

        if(handler != null) {
            // Polling stops here, so UpdateGUI is not called again until the next connect posts a
            // new runnable.
            handler.removeCallbacks(updateTask);
        }

        btnSnapshotCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
        btnSnapshotSnapshot.setVisibility(View.INVISIBLE);
        btnSnapshotCamera.setEnabled(true);
        txtSnapshot.setText("");
    }

}
