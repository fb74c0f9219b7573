package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One-click trampoline, opened by its launcher icon and by the widget's buttons. It hands the
 * widget's action (StartAndRecord, StopAndKill or StartAndSnapshotListenerAndCapture, sent on as
 * FlipStateSnapShotNow) to MainService; the icon itself starts a recording, or stops the running
 * service, and its record-now aliases always record. Then it closes.
 */
public class MainActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    public MainService mBoundService = null;
    public AtomicBoolean mShouldUnbind = new AtomicBoolean(false);
    public Intent startIntent = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String action = getIntent().getAction();
        ComponentName launchedAs = getIntent().getComponent();
        if ((action == null || Intent.ACTION_MAIN.equals(action))
                && launchedAs != null && launchedAs.getClassName().contains(".RecordNowActivity")) {
            // The record-now icons (aliases of this activity) always record.
            action = "com.selvitro.backgroundcapturecamera.action.StartAndRecord";
        } else if (action == null || Intent.ACTION_MAIN.equals(action)) {
            action = MainService.IS_ACTIVITY_RUNNING
                    ? "com.selvitro.backgroundcapturecamera.action.StopAndKill"
                    : "com.selvitro.backgroundcapturecamera.action.StartAndRecord";
        } else if (action.endsWith(".StartAndSnapshotListenerAndCapture")) {
            // The widget's snapshot button takes a photo now, as the snapshot icon does.
            action = "com.selvitro.backgroundcapturecamera.action.FlipStateSnapShotNow";
        }
        startIntent = new Intent(this, MainService.class);
        startIntent.setAction(action);

        if (action.endsWith(".StopAndKill")) {
            // Nothing to stop when the service does not run.
            if (MainService.IS_ACTIVITY_RUNNING) {
                ContextCompat.startForegroundService(this, startIntent);
            }
            finish();
        } else {
            InitServiceWithPermission();
        }
    }

    @AfterPermissionGranted(4998)
    private void InitServiceWithPermission() {
        String[] perms = PermissionsUtil.GetPermissionStrings(this);
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.camerafragment_rational_permissions), 4998, perms);
            return;
        }
        if (MainService.IS_ACTIVITY_RUNNING) {
            ContextCompat.startForegroundService(this, startIntent);
            finish();
        } else {
            // Create the service first, then bind; onServiceConnected sends the action.
            Intent intentFakeBind = new Intent(BVRApplication.context, MainService.class);
            intentFakeBind.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
            BVRApplication.context.startService(intentFakeBind);
            Intent intentStartAndBind = new Intent(this, MainService.class);
            intentStartAndBind.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
            mShouldUnbind.set(bindService(intentStartAndBind, mServiceConnection, 0));
        }
    }

    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                mBoundService = ((MainService.MyBinder) service).getService();
                mBoundService.StartForegroundFromGUI(true);
                ContextCompat.startForegroundService(MainActivity.this, startIntent);
            } catch (Exception ex_bind) {
                Log.e("BccTAG", ex_bind.toString());
            }
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBoundService = null;
            mShouldUnbind.set(false);
        }
    };

    @Override
    protected void onDestroy() {
        if (mShouldUnbind.getAndSet(false)) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        finish();
    }

    /**
     * The QR scanner was closed without a code.
     */
    public static class CBFuncCancel implements OnCanceledListener {
        @Override
        public void onCanceled() {
            Log.e("BccTAG", "QR code scan canceled");
        }
    }

    /**
     * The QR scanner failed.
     */
    public static class CBFuncFailure implements OnFailureListener {
        @Override
        public void onFailure(@NonNull Exception e) {
            Log.e("BccTAG", "QR code scan failed: " + e);
        }
    }
}
