package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

 /**
  * Trampoline activity: once permissions are granted it hands a snapshot or filter action to
  * MainService, then closes itself.
  */
 public class SnapshotActivity extends Activity
        implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Loaded from the "chkFilterCamera" preference in onCreate. It picks the filter action here
     * and the filter setup path in onServiceConnected.
     */
    public boolean IsFilterEnabled = false;

    public SharedPreferences mSharedPreference;
    public MainService mBoundService = null;
    /**
     * Set to true only after a successful bindService or onServiceConnected. Cleared when the
     * binding dies or disconnects.
     */
    public AtomicBoolean mShouldUnbind;

  public BVRCameraManager mgr = null;

       public Intent startIntent = null;
    public Context mContext ;


    public SnapshotActivity (){
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        // A "don't ask again" denial can only be reversed in system settings. 16061 is the request
        // code the settings dialog reports back with.
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // These start null so each one falls through to its default string below.
            String yes = null;
            String no = null;
            String desc = null;
            String title = null;

            if (TextUtils.isEmpty(desc)) desc = getString(R.string.rationale_ask_again);
            if (TextUtils.isEmpty(title)) title = getString(R.string.title_settings_dialog);
            if (TextUtils.isEmpty(yes)) yes = getString(android.R.string.ok);
            if (TextUtils.isEmpty(no)) no = getString(android.R.string.cancel);

            new AppSettingsDialog.Builder(this).setRationale(desc).setTitle(title).setPositiveButton(yes).setNegativeButton(no).setRequestCode(16061).build().show();

        }
        // Any denial, permanent or not, ends the activity. The toast is skipped if the activity is
        // already finishing.
        try {
            if (!isFinishing()) {
                Toast.makeText(this.getApplicationContext(),
                        "Without Permissions - Background Camera will terminate",
                        Toast.LENGTH_SHORT).show();
                Log.e("BccTAG", "Without Permissions - Background Camera will terminate");
            }
        } catch (Exception ex_finish) {
            ex_finish.toString();
        }
        this.finish();


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets EasyPermissions call the callbacks and rerun the method annotated with
        // the matching request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /* ETC SETUPS ----------------------------------------------------------------------- */



   @AfterPermissionGranted(4997)
    private void InitServiceWithPermission() {
        // Runs from onCreate, and again through the annotation once request 4997 is granted.
        // Without every permission it only asks and starts nothing.
        if (mContext == null) {
            mContext = SnapshotActivity.this;
        }

        if (mContext == null) {
            mContext = BVRApplication.context;
        }

        String[] perms = PermissionsUtil.GetPermissionStrings(mContext);

        if (EasyPermissions.hasPermissions(mContext , perms)) {
            try {
                CheckIsFirstTimeLoaded();
                startIntent = new Intent(mContext, MainService.class);
                startIntent.setAction("com.selvitro.backgroundcapturecamera.action.FlipStateSnapShotNow");

                // This replaces the snapshot action rather than adding to it.
                if (IsFilterEnabled){
                    startIntent.setAction("com.selvitro.backgroundcapturecamera.action.FlipStateRecordNowFilter");
                }

                StartIntent(startIntent); //start service


            } catch (Exception ex_init_service) {
                ex_init_service.toString();
            }
        } else {
            EasyPermissions.requestPermissions(SnapshotActivity.this, "Background Camera needs camera, Audio and External storage Permissions to record videos", 4997, perms);
        }
    }


    /**
     * Picks the camera backend once per activity: Camera2 only when enabled in settings and the
     * device is not marked legacy, otherwise Camera1. CheckIfLegacy runs before "IsLegacy" is
     * read.
     */
    public final void CheckIsFirstTimeLoaded() {

        if (mContext == null) {
            mContext = SnapshotActivity.this;
        }

        BVRCameraManager.CheckIfLegacy(mContext);

        if (mgr == null) { //first time create
            // mSharedPreference is assigned in onCreate, so calling this earlier throws
            // NullPointerException.
            boolean IsLegacyDevice = mSharedPreference.getBoolean("IsLegacy", false);
            boolean IsCamera2Enabled = mSharedPreference.getBoolean("chkcamera2", false);

            if (IsCamera2Enabled && !IsLegacyDevice) {
                mgr = new BVRCamera2APIManager(mContext);
            } else {
                mgr = new BVRCamera1APIManager(mContext);
            }
        }

        // Runs on every call, not only when the manager is first created.
        mgr.ReloadCameraFirstTime(false);

    }


    /**
     * If IS_ACTIVITY_RUNNING is false, the service is started and bound, and the startIntent field
     * is sent later from onServiceConnected. Otherwise the given intent is sent right away and the
     * task closes.
     */
    public final void StartIntent(Intent intent) {

        if (!MainService.IS_ACTIVITY_RUNNING) {

            Intent intentfakeBind = new Intent(BVRApplication.context, MainService.class);
            intentfakeBind.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
            // Uses the application context so this start does not depend on the short-lived
            // activity.
            BVRApplication.context.startService(intentfakeBind);

            final Intent intentStartAndBind = new Intent(mContext, MainService.class);
            intentStartAndBind.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
            // Flags 0 means the binding does not create the service. It connects once the service
            // started above is running.
            boolean bindedService = mContext.bindService(intentStartAndBind, mServiceConnection, 0);


            if (bindedService) {
                mShouldUnbind.set(true);
            }
        } else {

            // With the filter on, an already running service gets the stop action instead.
            if (IsFilterEnabled){
                intent.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
            }

            // From Android O, a start from the background must go through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
            // Closes every activity in this task, not just this one.
            finishAffinity();
        }

    }



    public final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onBindingDied(android.content.ComponentName componentName) {

            try {
                ServiceConnection.super.onBindingDied(componentName);
                Log.e("BccTAG", "CameraFragment::onBindingDied");
                mBoundService = null;

                if (mShouldUnbind != null) {
                    mShouldUnbind.set(false);
                }
            }
            catch (Exception ex_bind){
                Log.e("BccTAG", ex_bind.toString());
            }
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            try {
                MainService.MyBinder b = (MainService.MyBinder) service;
                mBoundService = b.getService();
                // Set again here because a binding can reconnect after onServiceDisconnected
                // cleared it.
                mShouldUnbind.set(true);


                // startIntent is only set once permissions were granted, so no action is sent
                // before that.
                if (startIntent != null && mContext !=null) {
                    if (!IsFilterEnabled) {
                        // The service is put in the foreground before the action is delivered. The
                        // flag passed differs between the two paths.
                        mBoundService.StartForegroundFromGUI(true);
                        ContextCompat.startForegroundService(mContext, startIntent);
                    } else {
                        // The filter steps run only when this check passes. Otherwise nothing is
                        // started, but the activity still finishes.
                        boolean isNotIllegal = mBoundService.EligableForPremiumContentBaby();

                        if (isNotIllegal) {
                            mBoundService.StartForegroundFromGUI(false);
                            ContextCompat.startForegroundService(mContext, startIntent);

                            // These filter setup calls run in a fixed order, ending with the snap
                            // toggle.
                            mBoundService.SetPreviewFilter();

                            //Set Fling:
                            mBoundService.FlingUpFilterOnPreview();

                            mBoundService.SetShaderAndVertexCode(false);

                            mBoundService.RegisterAllOnStart();
                            mBoundService.StartSilence();

                            mBoundService.ClickToggleSnapFilter();

                        }
                    }

                }
            }
            catch (Exception ex_bind){
                Log.e("BccTAG", ex_bind.toString());
            }

            // Close the activity on the main thread once the service is bound
            android.os.Handler handler = new android.os.Handler(SnapshotActivity.this.getMainLooper());
            // Posted rather than called directly, so finish runs after this callback returns, even
            // if the block above threw.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            try {
                // Dropping the reference stops any later use of a dead service.
                mBoundService = null;

                if (mShouldUnbind != null) {
                    mShouldUnbind.set(false);
                }
            }
            catch (Exception ex_bind){
                Log.e("BccTAG", ex_bind.toString());
            }

        }


    };

    /* ETC SETUPS ----------------------------------------------------------------------- */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        if (mContext == null) {
            mContext = SnapshotActivity.this;
        }


        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Hiding is the default when the preference was never set.
        boolean bHideCameraLatest = mSharedPreference.getBoolean("chkHideFromTaskBar", true);

        // Must exist before InitServiceWithPermission, because the bind path calls set on it.
        mShouldUnbind = new AtomicBoolean(false);

        if (bHideCameraLatest) {
            try {
                ActivityManager systemService = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                if (systemService != null) {
                    List<ActivityManager.AppTask> appTaskList = systemService.getAppTasks();
                    if (appTaskList != null && appTaskList.size() > 0) {
                        // Only the first task returned by getAppTasks is excluded from Recents.
                        appTaskList.get(0).setExcludeFromRecents(true);
                    }
                }
            }
            catch (Exception ex_bind){
                Log.e("BccTAG", ex_bind.toString());
            }
        }

        // Read before InitServiceWithPermission, which picks the action from it.
        IsFilterEnabled = mSharedPreference.getBoolean("chkFilterCamera", false);


        InitServiceWithPermission();

    }

}
