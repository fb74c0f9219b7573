/*
 * Runs a filtered camera preview screen whose capture work lives in a bound MainService: the
 * fragment starts or binds the service, gives it its surface and text views, and forwards button
 * and filter taps to it. onStart binds directly when MainService.IS_ACTIVITY_RUNNING is set;
 * otherwise it goes through the preview permission check, starts the service and then binds.
 * onStop releases the binding and cancels the polling. Once connected, UpdateTask polls
 * getTimestamp every second into mainServiceState, and that field decides what the record button
 * does and how the button and the preview border look. A tap on the filter strip builds a
 * GlFilter, stores its number under selectedFilterType and, while connected, calls
 * SetShaderAndVertexCode(true) on the service; mShouldUnbind together with a non-null
 * mBoundService marks a usable connection.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESBrightGrayScaleFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESBrightnessFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESCatFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESContrastFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESDogFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESDualFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESDualTransFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESDualTransRemoveFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESDualWideFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESExposureFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESGammaFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESGlassesFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESGrayScaleFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESGreenFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESHDRFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESHatFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESInkGrayScaleFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESMonetFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESOverlayFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESPopFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESPosterFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESPropOneSideFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESSepiaFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESSharpenFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESVanFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESVintageFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESWMangaFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESWWarmFilter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_item;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.shadercam.RecordableSurface.RecordableSurfaceView;
import com.selvitro.videoeditor.Rotation;
import com.selvitro.videoeditor.filter.GlFilter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.support.toast.BadTokenListener;
import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class CameraFilterFragment extends Fragment implements EasyPermissions.PermissionCallbacks
{
    /**
     * Request code for the preview permission set. After a grant under this code, EasyPermissions
     * calls PreviewServiceFragmentBigButtonStartWithPermission again, so the value must stay
     * distinct from RC_CAMERA_AND_AUDIO or the wrong start method would run.
     */
    public static final int RC_PREVIEW_CAM_AND_NOTIF = 32993;
    public static final int RC_CAMERA_AND_AUDIO = 32994;
    /**
     * Holds the StartListening intent built by PreviewServiceFragmentBigButtonStartWithPermission.
     * onServiceConnected treats a non-null value as a request to start the service in the
     * foreground after binding, so the direct-bind paths in onStart and the record flow set it to
     * null before calling DoBindning.
     */
    public Intent startIntent = null;
    public FragmentActivity act;
    /**
     * Found in onViewCreated and passed to the service by attachPreviewSurface. UpdateTask also
     * swaps its background drawable to show the current service state.
     */
    public RecordableSurfaceView mRecordableSurfaceView;
    public Context mContext;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected and onBindingDied.
     * DoUnBinding leaves it set, which is why callers test mShouldUnbind as well as null before
     * using it.
     */
    public MainService mBoundService;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that
     * constructed the fragment. It carries the repeating UpdateTask, and removeCallbacks on it is
     * the only way that loop stops.
     */
    public final Handler handler = new Handler();
    /**
     * Default shared preferences, loaded in onCreate. Keys read or written here include
     * selectedFilterType, opengl_progress, AllowExtended, chkFilterCamera and chkWebRTCEnabled.
     */
    public SharedPreferences mSharedPreferences;
    public MaterialButton btnRecordCamera;
    public View rootView = null;
    public RecyclerView recyclerView;
    public RecyclerView recyclerView2;
    public TextView txtRecordingFilter = null;
    /**
     * Strength slider for the filters that take a value. Its progress is divided by 100 when a
     * filter is built, so a progress of 35 becomes 0.35.
     */
    public SeekBar mSeekbar = null;
    public TextView txtseekGamma = null;
    private Rotation mRotation = Rotation.NORMAL;
    /**
     * Filter object built for the last tapped strip item. The default case and the Proceed button
     * of the extended dialog both put a plain GlFilter here.
     */
    public GlFilter selectedfilter = null;
    /**
     * Number of the last tapped item, used as the switch key in onItemClick. Number 26 is the
     * extended-mode toggle rather than a filter and is not written to selectedFilterType after the
     * switch.
     */
    public int selectedFilterType = 0;
    /**
     * Backing list of the main filter strip. The extended-mode items below are kept by reference
     * so the 26 toggle can remove exactly those objects from this list.
     */
    public ArrayList<videoeditor_opengl_item> itemList = null;
    /**
     * These item fields are filled only when extended mode is on at view creation (the Dual items
     * and Disable item) or by the toggle (Allow and DEACTIVATE items). The remove calls check each
     * one for null, because a field that was never filled has nothing to remove.
     */
    public videoeditor_opengl_item itemDual = null;
    public videoeditor_opengl_item itemDualMagic = null;
    public videoeditor_opengl_item itemDualRemoveBack = null;
    public videoeditor_opengl_item itemDualWide = null;
    public videoeditor_opengl_item itemDualProp = null;
    public videoeditor_opengl_item itemDualExtended = null;
    public videoeditor_opengl_item itemDualDisableExtended = null;
    /**
     * Mirrors the AllowExtended preference. It is read in onViewCreated to choose which items to
     * add, and item 26 flips it together with the stored value.
     */
    public boolean allowExtended = false;
    /**
     * Created in onCreate, so every use before then must check for null. It is set true when
     * bindService returns true and set false by DoUnBinding, onServiceDisconnected and
     * onBindingDied. onStart only binds while it is false.
     */
    public AtomicBoolean mShouldUnbind;
    /**
     * True from a successful bindService until unbindService, even while disconnected.
     */
    private boolean mIsBound = false;
    /**
     * Last known service state. It starts as Init, is replaced each second by UpdateTask from
     * getTimestamp, and is changed locally by button taps to Recording_Init or Recording_Stopping
     * so the record button does not act on a stale state. DoUnBinding sets it to Stopped and
     * onStop sets it to NotConneted.
     */
    public MainServiceTimeStampDTO mainServiceState;
    /**
     * Reference to the pending tick, kept so that onServiceConnected and onStop can pass it to
     * removeCallbacks.
     */
    public CameraFilterFragment.UpdateTask updateTask;
    /**
     * A single connection object is used for every bind and unbind, because unbindService has to
     * receive the same instance that was passed to bindService.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        // Called when the service process has gone away and this connection will not reconnect.
        // Only the service reference and mShouldUnbind are reset; mIsBound stays true, so a later
        // DoUnBinding still calls unbindService for this connection.
        @Override
        public void onBindingDied(ComponentName name)
        {
            try
            {
                ServiceConnection.super.onBindingDied(name);
                Log.e("BccTAG", "CameraFilterFragment::onBindingDied");
                mBoundService = null;
                if (null != mShouldUnbind)
                {
                    mShouldUnbind.set(false);
                }
            }
            catch (Exception e)
            {
                Log.e("BccTAG", e.toString());
            }
        }

        // Runs on each (re)connection. The order matters: the service reference is taken first,
        // the optional foreground start and the preview hand-over use it, the running-state
        // restart follows, and a fresh UpdateTask is started last. Any exception along the way is
        // only logged, which leaves later steps, including the polling loop, unstarted.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            try
            {
                // The cast only works for the local binder that MainService hands out in this
                // process. Any other binder throws here and lands in the catch.
                mBoundService = ((MainService.MyBinder) service).getService();
                // startIntent is non-null only on the path that started the service with FakeBind
                // and then bound. In that case the service is told StartForegroundFromGUI(false)
                // and is then started with the StartListening intent via ContextCompat, which uses
                // startForegroundService on Android O and later.
                if (null != startIntent && null != mContext)
                {
                    mBoundService.StartForegroundFromGUI(false);
                    //start std service
                    ContextCompat.startForegroundService(mContext, startIntent);
                }
                // Must come after mBoundService is assigned, because attachPreviewSurface reads
                // that field. It also runs on every reconnect, so the service always points at the
                // current fragment's views.
                attachPreviewSurface();
                // NotConneted is the fallback, so when mShouldUnbind is false the state test below
                // fails and nothing is restarted on the service.
                MainServiceTimeStampDTO mRet = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
                if (mShouldUnbind.get())
                {
                    if (null != mBoundService)
                    {
                        mRet = mBoundService.getTimestamp();
                    }
                }
                // The state checked here is freshly fetched from the service, not the possibly
                // stale mainServiceState field. For example, if the screen reopens while the
                // service reports Recording, the four calls below run. Stopped, Recording_Pause
                // and any other unlisted state skip them.
                if (mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.AudioSensor
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot
                        || mRet.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting
                )
                {
                    // The same four calls run for every listed state, in this order.
                    // SetShaderAndVertexCode gets false here, while a filter tap in onItemClick
                    // passes true.
                    mBoundService.FlingUpFilterOnPreview();
                    mBoundService.SetShaderAndVertexCode(false);
                    mBoundService.RegisterAllOnStart();
                    mBoundService.StartSilence();

                }

                //start handler
                if (null != handler)
                {
                    // Removes a tick left over from an earlier connection. Each run reposts
                    // itself, so without this call every reconnect would add another one-second
                    // loop alongside the old one.
                    handler.removeCallbacks(updateTask);
                }
                CameraFilterFragment.UpdateTask upTask = new CameraFilterFragment.UpdateTask();
                // post runs the first tick as soon as the handler's queue reaches it. The same
                // object is kept in updateTask so it can be removed later.
                handler.post(updateTask = upTask);
            }
            catch (Exception e)
            {
                Log.e("BccTAG", e.toString());
            }
        }

        // The system reports the service gone, but the binding itself stays registered and may
        // reconnect later. That is why mIsBound is left true here while the usable-connection flag
        // is cleared.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                mBoundService = null;
                if (null != mShouldUnbind)
                {
                    mShouldUnbind.set(false);
                }
            }
            catch (Exception e)
            {
                Log.e("BccTAG", e.toString());
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CameraFilterFragment()
    {

    }

    // Hands the preview views of this fragment to the bound service
    private void attachPreviewSurface()
    {
        // A local copy lets the seek bar listener keep talking to this service instance, even if
        // mBoundService is later cleared or replaced.
        final MainService service = mBoundService;
        // Records on the service that the current start came from the preview window.
        service.startFromPreviewWindowState = Constants.StartFromPreviewWindowState.Preview;
        service.AppendLogDebug("MainServiceFilter::tx ");
        // The service is given this fragment's own views. They are null until onViewCreated has
        // run, so a connection that arrives earlier hands over nulls, which UpdateTask replaces
        // only in the three init states that call this method again.
        service.mRecordableSurfaceView = mRecordableSurfaceView;
        service.txtFilter = txtRecordingFilter;
        service.mTxtGamma = txtseekGamma;
        // The seek bar exists only after onViewCreated, so an early connection skips the listener.
        if (null != mSeekbar)
        {
            // setOnSeekBarChangeListener replaces any earlier listener, so the repeated calls from
            // UpdateTask do not stack listeners.
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only the number label follows the slider. Filter strengths are read from the
                    // bar when a filter item is tapped in onItemClick.
                    if (null != service.mTxtGamma)
                    {
                        service.mTxtGamma.setText(String.valueOf(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });
        }
    }

    /**
     * Binds with flags 0, so the bind does not create the service. The connection is delivered
     * only once the service has been started by some other start call, which is why the
     * not-yet-running paths first start it with FakeBind.
     */
    public void DoBindning()
    {
        // requireActivity throws IllegalStateException when the fragment is not attached. The
        // callers are lifecycle and click paths, which run while it is attached.
        Activity activity = this.requireActivity();
        Context appContext = activity.getApplicationContext();

        Intent intent = new Intent(appContext, MainService.class);

        // This action identifies the bind request to the service, which receives the intent in
        // onBind.
        intent.setAction("com.selvitro.backgroundcapturecamera.action.StartAndBind");
        // Binding through the application context ties the binding to the process rather than to
        // the activity, so DoUnBinding must unbind through the same context with the same
        // connection. A true result only means the bind was accepted; mBoundService stays null
        // until onServiceConnected arrives.
        if (BVRApplication.context.bindService(intent, mServiceConnection, 0))
        {
            mShouldUnbind.set(true);
            mIsBound = true;
        }
    }

    /**
     * Sends StopAndKill only while bound and connected. mainServiceState must be read here before
     * onStop overwrites it with NotConneted. In the listed init and stopping states the service is
     * first sent StopAndKill. The binding is then released whenever it is registered, even before
     * the connection arrives or after a disconnect. mBoundService is left set, and only the flag is
     * cleared.
     */
    public void DoUnBinding()
    {
        if (null != mShouldUnbind && mShouldUnbind.get() && null != mBoundService)
        {
            // mainServiceState is the value polled up to one second earlier, or one set by a tap.
            // So if the screen closes right after the stop tap has set Recording_Stopping, this
            // test still matches and StopAndKill is sent.
            if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Stopping
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.MotionDetection_Stopping
                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Stopping
            )
            {
                Intent i = new Intent(BVRApplication.context, MainService.class);
                i.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                // From Android O onward, a background start must use startForegroundService, and
                // the started service then has to call startForeground within the platform's time
                // limit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    BVRApplication.context.startForegroundService(i);
                }
                else
                {
                    BVRApplication.context.startService(i);
                }
            }
            // Stopped is recorded whether or not StopAndKill was sent. onStop overwrites it with
            // NotConneted right after this method returns.
            mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Stopped);
        }

        // unbindService throws if this connection is not registered. The try keeps that from
        // skipping the flag reset that follows.
        try
        {
            // The flag is cleared before the call, so even if unbindService throws, a second
            // DoUnBinding will not try to unbind the same connection again.
            if (mIsBound)
            {
                mIsBound = false;
                //unbind the service to prevent leaks
                BVRApplication.context.unbindService(mServiceConnection);
            }
        }
        catch (Exception e)
        {
            Log.e("BccTAG", "Error unbinding:: " + e.toString());
        }

        // Runs on every path, bound or not. This is what lets the next onStart bind again.
        mShouldUnbind.set(false);
    }

    /**
     * Starts a filtered recording from the record button. EasyPermissions calls it again after a
     * full grant under RC_CAMERA_AND_AUDIO. Even with all permissions it does nothing unless the
     * service is connected and EligableForPremiumContentBaby returns true.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_AUDIO)
    private void CameraFragmentBigButtonStartWithPermission()
    {
        // The permission list comes from PermissionsUtil for this context. The same array is used
        // both for the check and for the request below.
        String[] perms = PermissionsUtil.GetPermissionStrings(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms))
        {
            // From Android 6 the overlay permission is also required. Below that level the else
            // branch runs the same start steps without the overlay check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                //android 6 and up needs the draw over other apps permission
                if (!Settings.canDrawOverlays(this.getContext()))
                {
                    // Nothing starts while this dialog is shown. After granting the permission in
                    // settings, the user has to tap the record button again, because
                    // onActivityResult only calls super.
                    MaterialAlertDialogBuilder alt_bld = new MaterialAlertDialogBuilder(this.getActivity(), R.style.dialogExtraTheme3);
                    alt_bld.setTitle("Display over other app");
                    alt_bld.setMessage("Display over other app permission needed");
                    alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Checks the overlay permission again at click time, since it
                                    // may have been granted while the dialog was open. If it has,
                                    // the method is re-entered and this time takes the start
                                    // branch.
                                    if (!Settings.canDrawOverlays(getContext()))
                                    {
                                        // Opens the system overlay settings page for this package.
                                        // Request code 1234 returns to onActivityResult, which
                                        // does not act on it.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                                        try
                                        {
                                            startActivityForResult(intent, 1234);
                                        }
                                        catch (ActivityNotFoundException e)
                                        {
                                            // No settings screen for the overlay permission; tell the user
                                            Toast.makeText(mContext, "Overlay permission settings are not available on this device", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else
                                    {
                                        CameraFragmentBigButtonStartWithPermission();
                                    }
                                }
                            }
                    );

                    // Cancel only dismisses the dialog, and the recording is not started.
                    alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Action for 'NO' Button
                                    dialog.cancel();
                                }
                            }
                    );


                    alt_bld.show();
                }
                else
                {
                    try
                    {
                        // mShouldUnbind is null only before onCreate. Both guards together mean a
                        // tap without a live connection silently does nothing.
                        if (null != mShouldUnbind)
                        {
                            if (mShouldUnbind.get() && null != mBoundService)
                            {
                                // Recording proceeds only when this service check returns true.
                                // Otherwise the tap has no visible effect from this method.
                                if (mBoundService.EligableForPremiumContentBaby())
                                {
                                    // Recording_Init is set before the toggle. Until the next
                                    // poll, a second tap matches neither branch of the record
                                    // button handler, and UpdateTask skips its restart block for
                                    // this state.
                                    mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Recording_Init;
                                    btnRecordCamera.setPressed(true);
                                    // commit() writes synchronously, so the changed flags are
                                    // stored before ClickToggleRecordingFilter is called below.
                                    if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false))
                                    {
                                        SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
                                        mEdit1.putBoolean("chkWebRTCEnabled", false);
                                        mEdit1.commit();
                                        ToastMeVeryShort("Switching from baby monitoring to filter");
                                    }
                                    // Filter camera mode is forced on, with a short toast, before
                                    // recording is toggled.
                                    if (!mSharedPreferences.getBoolean("chkFilterCamera", false))
                                    {
                                        SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
                                        mEdit1.putBoolean("chkFilterCamera", true);
                                        mEdit1.commit();
                                        ToastMeVeryShort("Switching to filter camera");
                                    }
                                    // Starts recording on the service. The UI change follows from
                                    // the next polled state, not from this call.
                                    mBoundService.ClickToggleRecordingFilter();
                                    // mShouldUnbind was true on entry, so this rebind branch is
                                    // reached only if the flag went false during the toggle call.
                                    // It makes the same choice as onStart: bind directly when the
                                    // service flag is set, otherwise go through the preview start.
                                    if (!mShouldUnbind.get())
                                    {
                                        //bind to service
                                        if (MainService.IS_ACTIVITY_RUNNING)
                                        {
                                            startIntent = null;
                                            DoBindning();
                                        }
                                        else
                                        {
                                            PreviewServiceFragmentBigButtonStartWithPermission();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure resets the button text and pressed look. mainServiceState
                        // keeps Recording_Init until the next poll replaces it.
                        Log.e("BccTAG", e.toString());
                        btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                        btnRecordCamera.setPressed(false);

                    }
                }
            }
            else
            {
                // Pre-Android 6 path. The steps are the same as above, only without the overlay
                // permission check.
                try
                {
                    if (null != mShouldUnbind)
                    {
                        if (mShouldUnbind.get() && null != mBoundService)
                        {
                            if (mBoundService.EligableForPremiumContentBaby())
                            {
                                mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Recording_Init;
                                btnRecordCamera.setPressed(true);
                                if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false))
                                {
                                    SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
                                    mEdit1.putBoolean("chkWebRTCEnabled", false);
                                    mEdit1.commit();
                                    ToastMeVeryShort("Switching from baby monitoring to filter");
                                }
                                if (!mSharedPreferences.getBoolean("chkFilterCamera", false))
                                {
                                    SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
                                    mEdit1.putBoolean("chkFilterCamera", true);
                                    mEdit1.commit();
                                    ToastMeVeryShort("Switching to filter camera");
                                }
                                mBoundService.ClickToggleRecordingFilter();
                                if (!mShouldUnbind.get())
                                {
                                    //bind to service
                                    if (MainService.IS_ACTIVITY_RUNNING)
                                    {
                                        startIntent = null;
                                        DoBindning();
                                    }
                                    else
                                    {
                                        PreviewServiceFragmentBigButtonStartWithPermission();
                                    }
                                }


                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("BccTAG", e.toString());
                    btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_fragment_record_start));
                    btnRecordCamera.setPressed(false);

                }

            }
        }
        else
        {
            // Android 13 (TIRAMISU) and later also need the notification permission, so the
            // rationale text names it there.
            String message = "Camera& audio permissions are needed for recording";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                message = "Camera, audio & notifications permissions are needed for Android 13 or higher";
            }
            // The library shows the rationale when needed and then asks for perms. The outcome
            // comes back through onRequestPermissionsResult under RC_CAMERA_AND_AUDIO.
            PermissionRequest request = new PermissionRequest.Builder(this, RC_CAMERA_AND_AUDIO,
                    perms)
                    .setRationale(
                            message)
                    .setPositiveButtonText(
                            android.R.string.ok)
                    .setNegativeButtonText(
                            android.R.string.cancel)
                    .setTheme(R.style.Widget_App_Chip)
                    .build();
            EasyPermissions.requestPermissions(request);
        }
    }

    /**
     * Starts the service in listening mode for the preview, and is re-run by EasyPermissions after
     * a grant under RC_PREVIEW_CAM_AND_NOTIF. When the service flag is not set, it first starts
     * the service with FakeBind and then binds; the StartListening start is then done by
     * onServiceConnected.
     */
    @AfterPermissionGranted(RC_PREVIEW_CAM_AND_NOTIF)
    private void PreviewServiceFragmentBigButtonStartWithPermission()
    {
        // Preview needs a different permission set from recording, taken from
        // GetPermissionStringsPreview.
        String[] perms = PermissionsUtil.GetPermissionStringsPreview(mContext);
        if (EasyPermissions.hasPermissions(mContext, perms))
        {
            //all good proceed with camera
            if (null == mSharedPreferences)
            {
                //init shared pref
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            // Preview and the WebRTC setting are switched against each other: the flag is turned
            // off and committed before the service is started.
            if (mSharedPreferences.getBoolean("chkWebRTCEnabled", false))
            {
                SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
                mEdit1.putBoolean("chkWebRTCEnabled", false);
                mEdit1.commit();
                ToastMeVeryShort("Switching from baby monitoring to recording");
            }


            try
            {

                // The intent is kept in the field so onServiceConnected can make the foreground
                // start once the bind completes.
                startIntent = new Intent(BVRApplication.context, MainService.class);
                startIntent.setAction("com.selvitro.backgroundcapturecamera.action.StartListening");
            }
            catch (Exception e)
            {
                Log.e("BccTAG", e.toString());
            }

            // With the service flag set, the service is started straight away with StartListening
            // and no bind is made here. onStart binds on that path itself.
            if (MainService.IS_ACTIVITY_RUNNING)
            {
                //start std service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    BVRApplication.context.startForegroundService(startIntent);
                }
                else
                {
                    BVRApplication.context.startService(startIntent);
                }
            }
            else
            {
                // FakeBind is sent with a plain startService so the service exists. The flags-0
                // bind in DoBindning can then connect, and onServiceConnected sees startIntent and
                // makes the StartListening foreground start.
                Intent iStartForground = new Intent(BVRApplication.context, MainService.class);
                iStartForground.setAction("com.selvitro.backgroundcapturecamera.action.FakeBind");
                BVRApplication.context.startService(iStartForground);
                //bind to service
                DoBindning();
            }
        }
        else
        {
            // On Android 13 (TIRAMISU) and later, the rationale text names the newer version.
            String message = "Camera & notifications permissions are needed for preview";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                message = "Camera & notifications permissions are needed for Android 13 or higher";
            }
            PermissionRequest request = new PermissionRequest.Builder(this, RC_PREVIEW_CAM_AND_NOTIF,
                    perms)
                    .setRationale(
                            message)
                    .setPositiveButtonText(
                            android.R.string.ok)
                    .setNegativeButtonText(
                            android.R.string.cancel)
                    .setTheme(R.style.Widget_App_Chip)
                    .build();
            EasyPermissions.requestPermissions(request);
        }
    }

    // Shows the second row with the prop filters
    private void showPropFilterList()
    {
        // This uses the same second row as the gray variants, so opening the prop list replaces
        // whatever adapter that row held. Any tap on the main strip hides the row again.
        recyclerView2 = rootView.findViewById(R.id.recycle_item_list2);
        RecyclerView.LayoutManager layoutManager2Prop = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView2.setLayoutManager(layoutManager2Prop);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        ArrayList<videoeditor_opengl_item> itemListProp = new ArrayList<videoeditor_opengl_item>();
        videoeditor_opengl_arrayadapter itemArrayAdapterProp = new videoeditor_opengl_arrayadapter(itemListProp);
        // Taps on this row go to the listener set here, not to the main strip's onItemClick. So
        // the numbers below are read only by that listener, even though 15 to 18 are also
        // main-strip numbers.
        itemArrayAdapterProp.onClickListener = new CameraFilterFragment$11(this);
        itemListProp.add(new videoeditor_opengl_item("Glasses", 16));
        itemListProp.add(new videoeditor_opengl_item("Hat", 18));
        itemListProp.add(new videoeditor_opengl_item("Cat", 15));
        itemListProp.add(new videoeditor_opengl_item("DOG", 17));
        recyclerView2.setAdapter(itemArrayAdapterProp);
        // The row stays visible until the next main-strip tap sets it to GONE.
        recyclerView2.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a toast and cancels it after 1000 ms, which is shorter than the LENGTH_SHORT duration.
     * Any exception is logged and swallowed, so callers never fail because of a toast.
     */
    public void ToastMeVeryShort(String aToastString)
    {
        try
        {
            Activity currentActivity = this.getActivity();
            // getActivity returns null once the fragment is detached, and a finishing activity
            // should not show new toasts. In both cases nothing is shown.
            if (null != currentActivity && !currentActivity.isFinishing())
            {
                // Only on Android 7.1 (N_MR1) is the toast wrapped in ToastCompat, which catches
                // the BadTokenException a toast can raise there. The listener below just logs the
                // text.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                {
                    final ToastCompat toast = ToastCompat.makeText(mContext, aToastString, Toast.LENGTH_SHORT);
                    toast.setBadTokenListener(new BadTokenListener()
                    {
                        @Override
                        public void onBadTokenCaught(@NonNull Toast badToast)
                        {
                            Log.i("BccTAG", "InBadTokenToast: " + aToastString);
                        }
                    });
                    toast.show();
                    // A new Handler on the calling thread schedules the early cancel. The toast
                    // object is captured, so the right one is cancelled even if others are shown
                    // in between.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    toast.cancel();
                                }
                            }
                            , 1000);
                }
                else
                {
                    Toast toast = Toast.makeText(mContext, aToastString, Toast.LENGTH_SHORT);
                    toast.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    toast.cancel();
                                }
                            }
                            , 1000);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("BccTAG", "CameraMotionFragment::" + e.toString());
        }
    }

    /**
     * Only forwards to super. The overlay settings result (request code 1234) is not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The context passed in is the host activity. onPause and onViewCreated cast mContext to
     * Activity and depend on that.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Keeps the context for the toasts, preference loading and drawable creation in this
        // fragment.
        mContext = context;
    }

    /**
     * Sets up state that the other methods expect to be non-null. With setRetainInstance(true), it
     * is not called again when the activity is recreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (null == mContext)
        {
            mContext = getContext();
        }
        // Loaded before anything reads preferences. onStart uses this field without a null check,
        // so this must run first.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Init is one of UpdateTask's skip states, so no restart call is made before the first
        // real poll.
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.Init);
        // From here on, the null checks on mShouldUnbind in other methods always pass.
        mShouldUnbind = new AtomicBoolean(false);
        Boolean checkbox = mSharedPreferences.getBoolean("IsLegacy", false);
        checkbox = mSharedPreferences.getBoolean("chkcamera2", false);
        setHasOptionsMenu(true);
        // The instance survives configuration changes, so the binding, the handler and the fields
        // carry over a rotation, while the views are rebuilt by onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        this.rootView = getLayoutInflater().inflate(R.layout.camera_filter_service_fragment, null);
        // Keeps the display on while this view is shown, so the preview does not time out.
        this.rootView.setKeepScreenOn(true);
        if (null == mContext)
        {
            mContext = getContext();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Clears the stored context when the fragment leaves its activity. Later code that uses
     * mContext, such as the toasts or UpdateTask, would then work with null.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        //the service is not killed when the activity finishes, it keeps running in the background
        ((Activity) mContext).isFinishing();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
    }

    /**
     * A plain denial does nothing, so the next tap asks again with the rationale.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        // When a permission is permanently denied, the system no longer shows its dialog. The app
        // settings screen is then the only way to grant it.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms))
        {
            // Permission denied permanently, tell the user we can't do anything and send them to app settings
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds only when not already bound, which covers a retained instance whose binding is still
     * flagged.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Boolean isFlashOnRecordingFragment = mSharedPreferences.getBoolean("chkFlashOnRecordingFragment", false);
        if (!mShouldUnbind.get())
        {
            // Binds directly with no startIntent, so onServiceConnected does not start the service
            // a second time. The else branch starts the service first, because the flags-0 bind
            // alone cannot create it.
            if (MainService.IS_ACTIVITY_RUNNING)
            {

                startIntent = null;
                DoBindning();
            }
            else
            {
                //start the service in foreground and then bind
                PreviewServiceFragmentBigButtonStartWithPermission();
            }
        }
    }

    /**
     * The order matters: DoUnBinding must run before mainServiceState is replaced, and the tick is
     * removed last.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        DoUnBinding();
        mainServiceState = new MainServiceTimeStampDTO("", MainServiceTimeStampEnum.MainServiceState.NotConneted);
        if (null != handler)
        {
            // UpdateTask reposts itself at the start of every run, so removing it here is what
            // ends the polling loop.
            handler.removeCallbacks(updateTask);
        }
    }

    /**
     * Finds the views, wires the record and capture buttons, restores the saved filter's slider,
     * and fills the filter strip. The layout from onCreateView has to exist, and
     * mSharedPreferences must already be loaded by onCreate.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int orientation = mContext.getResources().getConfiguration().orientation;

        // These views are handed to the service later by attachPreviewSurface.
        mRecordableSurfaceView = rootView.findViewById(R.id.surface_view_v3);
        btnRecordCamera = rootView.findViewById(R.id.btnRecordingCamera);
        txtRecordingFilter = rootView.findViewById(R.id.txt_message);
        // What a tap does depends only on the last polled or locally set mainServiceState. States
        // outside the two tested groups, such as Recording_Init right after a start tap, make the
        // tap do nothing.
        btnRecordCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainServiceTimeStampEnum.MainServiceState state = mainServiceState.mEnmState;
                if (state == MainServiceTimeStampEnum.MainServiceState.PreviewService_Init
                        || state == MainServiceTimeStampEnum.MainServiceState.Listening)
                {
                    // In PreviewService_Init or Listening, a tap goes through the permission and
                    // overlay checks before recording starts.
                    CameraFragmentBigButtonStartWithPermission();
                }
                else if (state == MainServiceTimeStampEnum.MainServiceState.Recording
                        || state == MainServiceTimeStampEnum.MainServiceState.Recording_Pause)
                {
                    // Stopping needs a live connection; without one, the tap is ignored.
                    if (null != mShouldUnbind && mShouldUnbind.get())
                    {
                        if (null != mBoundService)
                        {
                            // Recording_Stopping is set before the toggle. The next tap is then
                            // ignored until a poll reports a new state, and DoUnBinding would send
                            // StopAndKill if the screen closed now.
                            mainServiceState.mEnmState = MainServiceTimeStampEnum.MainServiceState.Recording_Stopping;
                            mBoundService.ClickToggleRecordingFilter();
                            ((GalleryActivity) requireActivity()).ShowInterstitialAds();
                        }

                    }
                }
            }
        });

        // The gamma text view labels the slider. attachPreviewSurface also hands it to the service
        // as mTxtGamma.
        mSeekbar = rootView.findViewById(R.id.seekBarEditor);
        txtseekGamma = rootView.findViewById(R.id.txt_seek_gamma);
        itemList = new ArrayList<videoeditor_opengl_item>();
        videoeditor_opengl_arrayadapter itemArrayAdapter = new videoeditor_opengl_arrayadapter(itemList);

        // Restores the slider for the saved filter. The number list here holds the same eleven
        // numbers as the one in onItemClick, so both lists must change together.
        int selectedFilterTypeTemp = mSharedPreferences.getInt("selectedFilterType", 0);
        if (selectedFilterTypeTemp == 1 || selectedFilterTypeTemp == 4 || selectedFilterTypeTemp == 5 || selectedFilterTypeTemp == 6 || selectedFilterTypeTemp == 10 || selectedFilterTypeTemp == 18 || selectedFilterTypeTemp == 9 || selectedFilterTypeTemp == 16 || selectedFilterTypeTemp == 17 || selectedFilterTypeTemp == 19 || selectedFilterTypeTemp == 25)
        {
            mSeekbar.setVisibility(View.VISIBLE);
            // The stored strength is a float from 0 to 1, scaled to slider units and truncated.
            // The default 0.35 gives 35, and 0.355 gives 35 as well.
            int progress_temp = (int) (100 * mSharedPreferences.getFloat("opengl_progress", 0.35f));
            mSeekbar.setProgress(progress_temp);
            txtseekGamma.setVisibility(View.VISIBLE);
            txtseekGamma.setText(String.valueOf(progress_temp));
        }

        // Decides below whether the dual items or the Allow Extended item are added to the strip.
        allowExtended = mSharedPreferences.getBoolean("AllowExtended", false);
        // Per tap: remember the number, hide the second row, show or hide the slider, build the
        // filter, then save the number and notify the service unless it is 26.
        itemArrayAdapter.onClickListener = new videoeditor_opengl_arrayadapter.OnClickListener()
        {
            @Override
            public void onItemClick(videoeditor_opengl_item item)
            {
                // The item's number picks the switch case below and is what gets stored under
                // selectedFilterType.
                selectedFilterType = item.mFilter;
                // Any main-strip tap hides the second row. Cases 3, 15 and 27 show it again with
                // new content.
                if (null != recyclerView2)
                {
                    recyclerView2.setVisibility(View.GONE);
                }

                // For these filters the slider is reset to the saved opengl_progress before the
                // switch reads it. A drag made before the tap is therefore replaced, and the
                // filter is built from the stored value, for example 35 giving 0.35.
                if (selectedFilterType == 10 || selectedFilterType == 4 || selectedFilterType == 5 || selectedFilterType == 1 || selectedFilterType == 9 || selectedFilterType == 16 || selectedFilterType == 19 || selectedFilterType == 18 || selectedFilterType == 17 || selectedFilterType == 25 || selectedFilterType == 6)
                {
                    mSeekbar.setVisibility(View.VISIBLE);
                    int progress_temp = (int) (100 * mSharedPreferences.getFloat("opengl_progress", 0.35f));
                    mSeekbar.setProgress(progress_temp);
                    txtseekGamma.setVisibility(View.VISIBLE);
                    txtseekGamma.setText(String.valueOf(progress_temp));
                }
                else
                {
                    // Filters without a strength value hide the slider and its label.
                    mSeekbar.setVisibility(View.GONE);
                    txtseekGamma.setVisibility(View.GONE);
                }
                // Each case builds the filter for one number. Cases 3, 15 and 27 also set up the
                // second row, and case 26 manages extended mode instead of building a filter.
                switch (selectedFilterType)
                {
                    case 1:
                        // The float cast makes this a real division. With integer division, 35 /
                        // 100 would give 0 instead of 0.35.
                        selectedfilter = new GlOESExposureFilter();
                        float newValueExposure = mSeekbar.getProgress() / (float) 100;
                        ((GlOESExposureFilter) selectedfilter).exposure = newValueExposure;

                        break;
                    case 2:
                        // The sepia fragment shader mixes each output channel from all three
                        // inputs. For white (1, 1, 1) the sums are 1.351, 1.203 and 0.937, and
                        // values above 1 are clamped when written to a normalized color buffer.
                        selectedfilter = new GlOESSepiaFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        "varying vec2 v_TexCoordinate;\n" +
                                        "const highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);" +
                                        "void main ()\n" +
                                        "{\n" +
                                        "   vec4 FragColor = texture2D(camTexture, v_CamTexCoordinate);\n" +
                                        "   gl_FragColor.r = dot(FragColor.rgb, vec3(.393, .769, .189));\n" +
                                        "   gl_FragColor.g = dot(FragColor.rgb, vec3(.349, .686, .168));\n" +
                                        "   gl_FragColor.b = dot(FragColor.rgb, vec3(.272, .534, .131));\n" +
                                        "}"

                        );
                        break;
                    case 3:
                        selectedfilter = new GlOESGrayScaleFilter();

                        // Gray has a second row of variants: Normal 12, Bright 13 and Ink 14. A
                        // tap there stores the variant and hands it to the service ($10).
                        recyclerView2 = rootView.findViewById(R.id.recycle_item_list2);
                        // The second row gets a new horizontal layout manager and adapter on every
                        // gray tap, replacing any prop list shown there.
                        RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView2.setLayoutManager(layoutManager2);
                        recyclerView2.setItemAnimator(new DefaultItemAnimator());
                        ArrayList<videoeditor_opengl_item> thisitemList = new ArrayList<videoeditor_opengl_item>();
                        videoeditor_opengl_arrayadapter itemArrayAdapterGray = new videoeditor_opengl_arrayadapter(thisitemList);
                        itemArrayAdapterGray.onClickListener = new CameraFilterFragment$10(CameraFilterFragment.this);


                        thisitemList.add(new videoeditor_opengl_item("Normal", 12));
                        thisitemList.add(new videoeditor_opengl_item("Bright", 13));
                        thisitemList.add(new videoeditor_opengl_item("Ink", 14));

                        recyclerView2.setAdapter(itemArrayAdapterGray);
                        recyclerView2.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Contrast gets the slider value divided by 100, so a progress of 35 gives
                        // 0.35.
                        selectedfilter = new GlOESContrastFilter();
                        float newValueContrast = mSeekbar.getProgress() / (float) 100;
                        ((GlOESContrastFilter) selectedfilter).contrast = newValueContrast;

                        break;
                    case 5:
                        // Gamma gets the slider value divided by 100, so a progress of 35 gives
                        // 0.35.
                        selectedfilter = new GlOESGammaFilter();
                        float newValueRangeGamma = mSeekbar.getProgress() / (float) 100;
                        ((GlOESGammaFilter) selectedfilter).gamma = newValueRangeGamma;

                        break;
                    case 6:
                        // The vertex shader flips and swaps the texture coordinates to (1 - y, 1 -
                        // x) and passes on neighbours one step away, with a step of 0.004 set
                        // below. The fragment shader computes center * (1 + 4k) minus k times the
                        // sum of the four neighbours, with k = offsetR = 1. A flat area stays the
                        // same (5c - 4c = c), while edges are boosted.
                        selectedfilter = new GlOESSharpenFilter(

                                "attribute vec4 position;" +
                                        "attribute vec4 camTexCoordinate;" +
                                        "uniform float imageWidthFactor;" +
                                        "uniform float imageHeightFactor;" +
                                        "uniform float offsetR;" +
                                        "uniform mat4 uPMatrix;\n" +

                                        "varying highp vec2 v_CamTexCoordinate;" +
                                        "varying highp vec2 leftTextureCoordinate;" +
                                        "varying highp vec2 rightTextureCoordinate;" +

                                        "varying highp vec2 topTextureCoordinate;" +
                                        "varying highp vec2 bottomTextureCoordinate;" +

                                        "varying float centerMultiplier;" +
                                        "varying float edgeMultiplier;" +

                                        "void main() {" +
                                        "gl_Position =  uPMatrix *position;" +

                                        "mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);" +
                                        "mediump vec2 heightStep = vec2(0.0, imageHeightFactor);" +

                                        "v_CamTexCoordinate       =  vec2(1.0-camTexCoordinate.y, 1.0 -camTexCoordinate.x);" +
                                        "leftTextureCoordinate   = v_CamTexCoordinate - widthStep;" +
                                        "rightTextureCoordinate  = v_CamTexCoordinate + widthStep;" +
                                        "topTextureCoordinate    = v_CamTexCoordinate + heightStep;" +
                                        "bottomTextureCoordinate = v_CamTexCoordinate - heightStep;" +

                                        "centerMultiplier = 1.0 + 4.0 * offsetR;" +
                                        "edgeMultiplier = offsetR;" +
                                        "}",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision highp float;" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying highp vec2 v_CamTexCoordinate;\n" +

                                        "varying highp vec2 leftTextureCoordinate;" +
                                        "varying highp vec2 rightTextureCoordinate;" +

                                        "varying highp vec2 topTextureCoordinate;" +
                                        "varying highp vec2 bottomTextureCoordinate;" +

                                        "varying float centerMultiplier;" +
                                        "varying float edgeMultiplier;" +

                                        "void main() {" +

                                        "mediump vec3 textureColor       = texture2D(camTexture, v_CamTexCoordinate).rgb;" +
                                        "mediump vec3 leftTextureColor   = texture2D(camTexture, leftTextureCoordinate).rgb;" +
                                        "mediump vec3 rightTextureColor  = texture2D(camTexture, rightTextureCoordinate).rgb;" +

                                        "mediump vec3 topTextureColor    = texture2D(camTexture, topTextureCoordinate).rgb;" +
                                        "mediump vec3 bottomTextureColor = texture2D(camTexture, bottomTextureCoordinate).rgb;" +

                                        "gl_FragColor = vec4((textureColor * centerMultiplier - (leftTextureColor * edgeMultiplier + rightTextureColor * edgeMultiplier + topTextureColor * edgeMultiplier + bottomTextureColor * edgeMultiplier)), texture2D(camTexture, bottomTextureCoordinate).w);" +
                                        "}"
                        );
                        ((GlOESSharpenFilter) selectedfilter).imageWidthFactor = 0.004f;
                        ((GlOESSharpenFilter) selectedfilter).imageHeightFactor = 0.004f;
                        ((GlOESSharpenFilter) selectedfilter).offsetR = 1.0f;
                        break;
                    case 7:

                        // Cases 7, 8, 9, 11, 19 and 27 all pass the same plain pass-through vertex
                        // and fragment pair and set contrast to 1.2 on the filter object.
                        selectedfilter = new GlOESOverlayFilter(
                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "precision mediump float;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "uniform lowp sampler2D sTexture;\n" +
                                        "void main() {\n" +
                                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "}\n"
                        );
                        ((GlOESOverlayFilter) selectedfilter).contrast = 1.2f;
                        break;
                    case 8:
                        selectedfilter = new GlOESDualFilter(
                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "precision mediump float;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "uniform lowp sampler2D sTexture;\n" +
                                        "void main() {\n" +
                                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "}\n"
                        );
                        ((GlOESDualFilter) selectedfilter).contrast = 1.2f;
                        break;
                    case 9:
                        selectedfilter = new GlOESDualTransFilter(
                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "precision mediump float;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "uniform lowp sampler2D sTexture;\n" +
                                        "void main() {\n" +
                                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "}\n"
                        );
                        ((GlOESDualTransFilter) selectedfilter).contrast = 1.2f;
                        break;
                    case 10:
                        // Brightness gets the slider value divided by 100, so a progress of 35
                        // gives 0.35.
                        selectedfilter = new GlOESBrightnessFilter();
                        float newValue = mSeekbar.getProgress() / (float) 100;
                        ((GlOESBrightnessFilter) selectedfilter).brightness = newValue;
                        break;
                    case 11:
                        selectedfilter = new GlOESDualWideFilter(
                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "precision mediump float;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "uniform lowp sampler2D sTexture;\n" +
                                        "void main() {\n" +
                                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "}\n"
                        );
                        ((GlOESDualWideFilter) selectedfilter).contrast = 1.2f;
                        break;
                    // This opens the prop row and uses the cat filter until a prop is chosen
                    // there.
                    case 15:
                        showPropFilterList();
                        selectedfilter = new GlOESCatFilter();
                        break;
                    case 16:
                        // The HDR shader tone-maps each channel as 1 - exp(-4c) and then raises it
                        // to 1 / offsetR. A channel of 0.5 becomes 1 - e^-2, about 0.865, and with
                        // offsetR = 1 it stays there.
                        selectedfilter =            new GlOESHDRFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        "varying vec2 v_TexCoordinate;\n" +
                                        " uniform float offsetR;\n" +
                                        "void main ()\n" +
                                        "{\n" +
                                        "   vec3 fragment = texture2D(camTexture, v_CamTexCoordinate).rgb;\n" +
                                        "   float exposure = 4.0;\n" +
                                        "   vec3 toneMapped = vec3(1.0) - exp(-fragment * exposure);\n" +
                                        "   gl_FragColor.rgb = pow(toneMapped, vec3(1.0 / offsetR));\n" +
                                        "}"

                        );
                        break;
                    case 17:
                        // The vintage shader darkens by distance d from the uniform center: factor
                        // = smoothstep(u_vignetteX, u_vignetteY, d). The output is rgb * factor +
                        // rgb * offsetR * (1 - u_vignetteIntensity), so the second term keeps some
                        // light even where factor is 0.
                        selectedfilter =            new GlOESVintageFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        "varying vec2 v_TexCoordinate;\n" +
                                        " uniform float offsetR;\n" +
                                        " uniform float u_vignetteIntensity; " +
                                        "uniform float u_vignetteX; " +
                                        "uniform float u_vignetteY; " +
                                        "uniform float u_centerX; " +
                                        "uniform float u_centerY;" +
                                        "void main (){\n" +
                                        " vec3 rgb = texture2D(camTexture, v_CamTexCoordinate).xyz;" +
                                        "  float d = distance(v_CamTexCoordinate, vec2(u_centerX, u_centerY));" +
                                        "  float factor = smoothstep(u_vignetteX, u_vignetteY, d);" +
                                        "  rgb = rgb * factor + rgb * (offsetR) " +
                                        "* (1.0 - u_vignetteIntensity);   " +
                                        " gl_FragColor =  vec4(rgb, 1);\n" +
                                        "}"
                        );
                        break;
                    case 18:
                        // The shader outputs only green: the green channel raised to offsetR, with
                        // red and blue set to 0. A green of 0.5 with offsetR = 2 gives 0.25.
                        selectedfilter =            new GlOESGreenFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        " // test\n" +
                                        " uniform float offsetR;\n" +
                                        "void main (){\n" +
                                        "     lowp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n" +
                                        "     gl_FragColor =  vec4(0, pow(textureColor.rgb, vec3(offsetR)).g, 0, textureColor.a);\n" +
                                        "    }"

                        );
                        break;
                    case 19:
                        // Same pass-through shader pair and 1.2 contrast as the other dual modes.
                        selectedfilter = new GlOESDualTransRemoveFilter(
                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "precision mediump float;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "uniform lowp sampler2D sTexture;\n" +
                                        "void main() {\n" +
                                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "}\n"
                        );
                        ((GlOESDualTransRemoveFilter) selectedfilter).contrast = 1.2f;
                        break;
                    case 20:
                        // The manga shader runs a 3x3 edge test with a step of 1/720. Pixels whose
                        // edge strength in any channel is above 0.5 turn black. Otherwise,
                        // luminance below 0.25 gives dark gray 20/255, 0.25 to 0.4 gives a
                        // diagonal stripe pattern of 220/255 and 120/255, and anything brighter
                        // gives white.
                        selectedfilter = new GlOESWMangaFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        " \n" +
                                        "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                        "\n" +
                                        "vec3 StripsPattern(vec2 position)\n" +
                                        "{\n" +
                                        "vec2 p = (position - 0.5) * 500.;\n" +
                                        "\n" +
                                        "float angle = 0.7;\n" +
                                        "vec2 direction = vec2(cos(angle), sin(angle));\n" +
                                        "\n" +
                                        "float brightness = cos(dot(p, direction)); \n" +
                                        "vec3 color = vec3(1.-brightness);\n" +
                                        "\n" +
                                        "\n" +
                                        "float gray = dot(color, W);\n" +
                                        "if(gray > 0.5)\n" +
                                        "return vec3(220./255., 220./255., 220./255.);\n" +
                                        "else\n" +
                                        "return vec3(120./255., 120./255., 120./255.);\n" +
                                        "}" +
                                        "void main (){\n" +
                                        "vec3 color;\n" +
                                        "vec3 border;\n" +
                                        "float dx = 1./720.;\n" +
                                        "float dy = 1./720.;\n" +
                                        "vec3 sample0 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y + dy)).rgb;\n" +
                                        "vec3 sample1 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y)).rgb;\n" +
                                        "vec3 sample2 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y - dy)).rgb;\n" +
                                        "vec3 sample3 = texture2D(camTexture, vec2(v_CamTexCoordinate.x, v_CamTexCoordinate.y + dy)).rgb;\n" +
                                        "vec3 sample4 = texture2D(camTexture, vec2(v_CamTexCoordinate.x, v_CamTexCoordinate.y)).rgb;\n" +
                                        "vec3 sample5 = texture2D(camTexture, vec2(v_CamTexCoordinate.x, v_CamTexCoordinate.y - dy)).rgb;\n" +
                                        "vec3 sample6 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + dx, v_CamTexCoordinate.y + dy)).rgb;\n" +
                                        "vec3 sample7 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + dx, v_CamTexCoordinate.y)).rgb;\n" +
                                        "vec3 sample8 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + dx, v_CamTexCoordinate.y - dy)).rgb;\n" +
                                        "\n" +
                                        "vec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
                                        "vec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
                                        "\n" +
                                        "border = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
                                        "\n" +
                                        "float gray = dot(sample4, W);\n" +
                                        "\n" +
                                        "if (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
                                        "color = vec3(0.0) ;\n" +
                                        "}else{\n" +
                                        "if(gray < 0.25)\n" +
                                        "color = vec3(20./255., 20./255., 20./255.);\n" +
                                        "else if(gray >= 0.25 && gray < 0.4)\n" +
                                        "color = StripsPattern(v_CamTexCoordinate);\n" +
                                        "else \n" +
                                        "color = vec3(1.);\n" +
                                        "}\n" +
                                        "   gl_FragColor = vec4(color, 1.0);\n" +
                                        "}"

                        );
                        break;
                    case 21:
                        // The warm shader builds a pink-to-purple gradient across the texture
                        // coordinates, screen-blends it at 0.4 as 1 - (1 - 0.4m)(1 - c), then
                        // applies contrast 0.2. That contrast scales by tan(0.3 pi), about 1.376,
                        // around 0.5, so a channel of 0.7 becomes about 0.775.
                        selectedfilter = new GlOESWWarmFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        "vec4 RandomGradientWarm() {\n" +
                                        "\n" +
                                        "vec4 color;\n" +
                                        "  vec3 purple = vec3(180./255., 151./255., 202./255.);\n" +
                                        "  vec3 pink = vec3(213./255., 66./255., 108./255.);\n" +
                                        "\n" +
                                        "  color.r = v_CamTexCoordinate.y * (purple.r - pink.r) + pink.r;\n" +
                                        "  color.g = v_CamTexCoordinate.y * (purple.g - pink.g) + pink.g;\n" +
                                        "  color.b = v_CamTexCoordinate.x * (purple.b - pink.b) + pink.b;\n" +
                                        "color.a = 1.;\n" +
                                        "\n" +
                                        "return color;\n" +
                                        "\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 ScreenBlend(vec3 maskPixelComponent, float alpha, vec3 imagePixelComponent) {\n" +
                                        "return 1.0 - (1.0 - (maskPixelComponent * alpha)) * (1.0 - imagePixelComponent);\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 contrast(vec3 color, float contrast) {\n" +
                                        "const float PI = 3.14159265;\n" +
                                        "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
                                        "}\n" +
                                        "const highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);\n" +
                                        "void main ()\n" +
                                        "{\n" +
                                        "   vec3 color = texture2D(camTexture, v_CamTexCoordinate).rgb;\n" +
                                        "   vec4 layer_color = RandomGradientWarm();\n" +
                                        "   color = ScreenBlend(layer_color.rgb,  .4,  color);\n" +
                                        "   color = contrast(color, 0.2);\n" +
                                        "   gl_FragColor = vec4(color, 1.0);\n" +
                                        "}"

                        );
                        break;
                    case 22:
                        // The pop shader makes luminance 0.9 and above white and 0.1 and below
                        // black. Between 0.4 and 0.6 it overlays blue dots where the texel
                        // distance to a 16-texel grid is under 4; for example, texel x = 33 is 1
                        // from 32. It then applies brightness 0.1, contrast 0.2 and saturation
                        // 0.3, and the saturation mix with factor 1.3 pushes colours beyond the
                        // original.
                        selectedfilter =            new GlOESPopFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                                        "float divation(float a, float b){\n" +
                                        "float f = floor(a/b);\n" +
                                        "float c = ceil(a/b);\n" +
                                        "return min((a - b*f), (c*b - a));\n" +
                                        "}\n" +
                                        "float locate(vec2 pos, float dx, float dy, float radius, float interval){\n" +
                                        "float x = pos.x/dx;\n" +
                                        "float y = pos.y/dy;\n" +
                                        "float mod_x = divation(x, interval);\n" +
                                        "float mod_y = divation(y, interval);\n" +
                                        "float mod_r = sqrt(mod_x*mod_x + mod_y*mod_y);\n" +
                                        "if(mod_r < radius)\n" +
                                        "return 0.0;\n" +
                                        "else \n" +
                                        "return mod_r;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 overlay(vec3 overlayComponent, vec3 underlayComponent, float alpha) {\n" +
                                        "vec3 underlay = underlayComponent * alpha;\n" +
                                        "return underlay * (underlay + (2.0 * overlayComponent * (1.0 - underlay)));\n" +
                                        "}\n" +
                                        "vec3 brightness(vec3 color, float brightness) {\n" +
                                        "float scaled = brightness / 2.0;\n" +
                                        "if (scaled < 0.0) {\n" +
                                        "return color * (1.0 + scaled);\n" +
                                        "} else {\n" +
                                        "return color + ((1.0 - color) * scaled);\n" +
                                        "}\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 contrast(vec3 color, float contrast) {\n" +
                                        "const float PI = 3.14159265;\n" +
                                        "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 saturation(vec3 color, float sat) {\n" +
                                        "float luminance = dot(color, W);\n" +
                                        "vec3 gray = vec3(luminance, luminance, luminance);\n" +
                                        "\n" +
                                        "vec3 satColor = mix(gray, color, sat+1.0);\n" +
                                        "return satColor;\n" +
                                        "}\n" +
                                        "void main (){\n" +
                                        "   vec3 color;\n" +
                                        "float dx = 1./720.;\n" +
                                        "float dy = 1./720.;\n" +
                                        "\n" +
                                        "color = texture2D(camTexture, v_CamTexCoordinate).rgb;\n" +
                                        "float gray = dot(color, W);\n" +
                                        "\n" +
                                        "//if bright, set to white\n" +
                                        "if(gray >= 0.9)\n" +
                                        "color = vec3(1.);\n" +
                                        "\n" +
                                        "//middle gray, overlay with dot!\n" +
                                        "if(gray >=0.4 && gray < 0.6){\n" +
                                        "if(locate(v_CamTexCoordinate, dx, dy, 4., 16.) == 0.0)\n" +
                                        "color = overlay(vec3(0.,0.,0.8), color, 1.0);\n" +
                                        "}\n" +
                                        "\n" +
                                        "//if dark, set to black\n" +
                                        "if(gray <= 0.1)\n" +
                                        "color = vec3(0.);\n" +
                                        "\n" +
                                        "color = brightness(color, 0.1);\n" +
                                        "color = contrast(color, 0.2);\n" +
                                        "color = saturation(color, 0.3);" +
                                        "   gl_FragColor = vec4(color, 1.0);\n}"

                        );
                        break;
                    case 23:
                        // The van shader shifts each coordinate by up to 0.003 using sin(80 *
                        // coordinate), runs the same 3x3 edge test as manga, and quantizes with
                        // floor(c * 10) * 0.1. A channel of 0.47 becomes 0.4.
                        selectedfilter =            new GlOESVanFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        " vec2 circular(vec2 position){\n" +
                                        "vec2 p = position;\n" +
                                        "p.x = p.x + sin(p.y*80.)*0.003;\n" +
                                        "p.y = p.y + sin(p.x*80.)*0.003;\n" +
                                        "\n" +
                                        "return p;\n" +
                                        "}\n" +
                                        "void main (){\n" +
                                        "vec3 color;\t\n" +
                                        "vec2 p = circular(v_CamTexCoordinate);\n" +
                                        "\n" +
                                        "//find the edge and draw\n" +
                                        "vec3 border;\t\n" +
                                        "float dx = 1./720.;\n" +
                                        "float dy = 1./720.;\n" +
                                        "vec3 sample0 = texture2D(camTexture, vec2(p.x - dx, p.y + dy)).rgb;\n" +
                                        "vec3 sample1 = texture2D(camTexture, vec2(p.x - dx, p.y)).rgb;\n" +
                                        "vec3 sample2 = texture2D(camTexture, vec2(p.x - dx, p.y - dy)).rgb;\n" +
                                        "vec3 sample3 = texture2D(camTexture, vec2(p.x, p.y + dy)).rgb;\n" +
                                        "vec3 sample4 = texture2D(camTexture, vec2(p.x, p.y)).rgb;\n" +
                                        "vec3 sample5 = texture2D(camTexture, vec2(p.x, p.y - dy)).rgb;\n" +
                                        "vec3 sample6 = texture2D(camTexture, vec2(p.x + dx, p.y + dy)).rgb;\n" +
                                        "vec3 sample7 = texture2D(camTexture, vec2(p.x + dx, p.y)).rgb;\n" +
                                        "vec3 sample8 = texture2D(camTexture, vec2(p.x + dx, p.y - dy)).rgb;\n" +
                                        "\n" +
                                        "//color = (sample0 + sample1 + sample2 + sample3 + sample4 + sample5 + sample6 + sample7 + sample8) / 9.0;\n" +
                                        "\n" +
                                        "vec3 horizEdge = sample2 + sample5 + sample8 - (sample0 + sample3 + sample6);\n" +
                                        "vec3 vertEdge = sample0 + sample1 + sample2 - (sample6 + sample7 + sample8);\n" +
                                        "\n" +
                                        "border = sqrt((horizEdge * horizEdge) + (vertEdge * vertEdge));\n" +
                                        "\n" +
                                        "if (border.r > 0.5 || border.g > 0.5 || border.b > 0.5){\n" +
                                        "color = vec3(0.0) ;\n" +
                                        "}else{\n" +
                                        "color = texture2D(camTexture, p).rgb;\n" +
                                        "}\n" +
                                        "\n" +
                                        "color = floor(color * 10.0) * 0.1;\n" +
                                        "\n" +
                                        "gl_FragColor = vec4(color, 1.0);" +
                                        "}"

                        );
                        break;
                    case 24:
                        // The monet shader keeps the brightest of 14 fixed samples within two
                        // texels of the pixel. The running maximum starts at -1, so the first
                        // sample always wins, because luminance with these positive weights is
                        // never negative. The result is then quantized to tenths.
                        selectedfilter = new GlOESMonetFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        " const vec3 W = vec3(0.2125, 0.7154, 0.0721);" +
                                        "void main (){\n" +
                                        "float dx = 1./720.;\n" +
                                        "float dy = 1./720.;\n" +
                                        "\n" +
                                        "float tempLumi;\n" +
                                        "float minLumi = -1.0;\n" +
                                        "float Quantize = 10.;\n" +
                                        "vec3 color;\n" +
                                        "\n" +
                                        "//Go through all the the random selected pixels in a 5x5 patch to find the hightest\n" +
                                        "\n" +
                                        "vec3 sample0 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y + dy)).rgb;\n" +
                                        "tempLumi = dot(sample0, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample0;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample1 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y)).rgb;\n" +
                                        "tempLumi = dot(sample1, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample1;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample2 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y - dy)).rgb;\n" +
                                        "tempLumi = dot(sample2, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample2;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample4 = texture2D(camTexture, vec2(v_CamTexCoordinate.x, v_CamTexCoordinate.y)).rgb;\n" +
                                        "tempLumi = dot(sample4, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample4;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample6 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + dx, v_CamTexCoordinate.y + dy)).rgb;\n" +
                                        "tempLumi = dot(sample6, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample6;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample7 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + dx, v_CamTexCoordinate.y)).rgb;\n" +
                                        "tempLumi = dot(sample7, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample7;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample9 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + 2.*dx, v_CamTexCoordinate.y)).rgb;\n" +
                                        "tempLumi = dot(sample9, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample9;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample10 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - 2.* dx, v_CamTexCoordinate.y)).rgb;\n" +
                                        "tempLumi = dot(sample10, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample10;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample11 = texture2D(camTexture, vec2(v_CamTexCoordinate.x, v_CamTexCoordinate.y - 2.* dy)).rgb;\n" +
                                        "tempLumi = dot(sample11, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample11;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample12 = texture2D(camTexture, vec2(v_CamTexCoordinate.x, v_CamTexCoordinate.y + 2.* dy)).rgb;\n" +
                                        "tempLumi = dot(sample12, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample12;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample13 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + 2.*dx, v_CamTexCoordinate.y + 2.* dy)).rgb;\n" +
                                        "tempLumi = dot(sample13, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample13;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample14 = texture2D(camTexture, vec2(v_CamTexCoordinate.x - dx, v_CamTexCoordinate.y + 2.* dy)).rgb;\n" +
                                        "tempLumi = dot(sample14, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample14;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample15 = texture2D(camTexture, vec2(v_CamTexCoordinate.x + dx, v_CamTexCoordinate.y + 2. *dy)).rgb;\n" +
                                        "tempLumi = dot(sample15, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample15;\n" +
                                        "}\n" +
                                        "\n" +
                                        "vec3 sample16 = texture2D(camTexture, vec2(v_CamTexCoordinate.x- 2.*dx, v_CamTexCoordinate.y + dy)).rgb;\n" +
                                        "tempLumi = dot(sample16, W);\n" +
                                        "if(tempLumi > minLumi){\n" +
                                        "minLumi = tempLumi;\n" +
                                        "color = sample16;\n" +
                                        "}\n" +
                                        "\n" +
                                        "color = floor(color * 10.0) * 0.1;\n" +
                                        "\n" +
                                        "gl_FragColor = vec4(color, 1.0);" +
                                        "}"

                        );

                        break;
                    case 25:
                        // The poster shader rounds each channel to the nearest multiple of 1/k,
                        // with k = offsetR * 2.6. With offsetR = 1, a channel of 0.5 gives
                        // floor(1.3 + 0.5) / 2.6 = 1 / 2.6, about 0.385.
                        selectedfilter =            new GlOESPosterFilter(

                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "uniform samplerExternalOES camTexture;\n" +
                                        "varying vec2 v_CamTexCoordinate;\n" +
                                        "uniform float offsetR;\n" +
                                        "void main (){\n" +
                                        " lowp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n" +
                                        " gl_FragColor = floor((textureColor * offsetR * 2.6) + vec4(0.5)) / (offsetR * 2.6);\n" +
                                        "}"

                        );
                        break;
                    // Number 26 switches extended mode. When it is on, it is turned off at once;
                    // when it is off, a confirmation dialog is shown first.
                    case 26:
                        //toggles the experimental dual camera modes
                        if (allowExtended)
                        {
                            // commit() stores the off state synchronously, before the list is
                            // changed.
                            mSharedPreferences.edit().putBoolean("AllowExtended", false).commit();
                            allowExtended = false;
                            Toast.makeText(mContext, "Extended canceled", Toast.LENGTH_LONG).show();
                            if (null != itemDual)
                                itemList.remove(itemDual);
                            if (null != itemDualMagic)
                                itemList.remove(itemDualMagic);
                            if (null != itemDualProp)
                                itemList.remove(itemDualProp);
                            if (null != itemDualWide)
                                itemList.remove(itemDualWide);
                            if (null != itemDualRemoveBack)
                                itemList.remove(itemDualRemoveBack);
                            if (null != itemDualDisableExtended)
                                itemList.remove(itemDualDisableExtended);
                            // Only the Allow Extended item is added back. The removed dual items
                            // are not re-created here.
                            itemDualExtended = new videoeditor_opengl_item("Allow\nExtended", 26);
                            itemList.add(itemDualExtended);
                            // Setting the adapter again makes the RecyclerView rebuild its rows
                            // from the changed list. The break inside the if leaves the switch,
                            // and the 26 check after it skips saving.
                            recyclerView.setAdapter(itemArrayAdapter);

                            break;
                        }
                        // Built from getActivity, which is non-null while the strip is tappable.
                        // The dual items are only added on the next onViewCreated, when
                        // AllowExtended reads true.
                        AlertDialog.Builder alt_bld4 = new MaterialAlertDialogBuilder(getActivity(), R.style.dialogExtraTheme3);
                        alt_bld4.setIcon(android.R.drawable.ic_menu_camera);
                        alt_bld4.setTitle("Allow Extended");
                        alt_bld4.setMessage("This will allow dual camera access, this feature is highly experimantal and supported only on high end devices. and not all of those. disable it on errors. please report to us about errors.");

                        alt_bld4.setPositiveButton("Proceed", new DialogInterface.OnClickListener()
                                {

                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Proceed stores the current selectedFilterType, which is
                                        // 26 when reached from this tap, because the check after
                                        // the switch skips only the direct path.
                                        selectedfilter = new GlFilter();
                                        if (selectedfilter != null)
                                            mSharedPreferences.edit().putInt("selectedFilterType", selectedFilterType).commit();
                                        try
                                        {
                                            Toast.makeText(mContext, "Dual Camera(expirmantal)...", Toast.LENGTH_LONG).show();

                                            try
                                            {
                                                //change itemlist
                                                if (null != itemDual)
                                                    itemList.remove(itemDual);
                                                if (null != itemDualMagic)
                                                    itemList.remove(itemDualMagic);
                                                if (null != itemDualProp)
                                                    itemList.remove(itemDualProp);
                                                if (null != itemDualWide)
                                                    itemList.remove(itemDualWide);
                                                if (null != itemDualRemoveBack)
                                                    itemList.remove(itemDualRemoveBack);
                                                if (null != itemDualExtended)
                                                    itemList.remove(itemDualExtended);
                                                // Only the deactivate item is added here. The dual
                                                // filter items appear once the view is created again
                                                // with AllowExtended stored as true.
                                                itemDualDisableExtended = new videoeditor_opengl_item("DEACTIVATE\nEXTENDED", 26);
                                                itemList.add(itemDualDisableExtended);

                                                // A failure while changing the list is caught by
                                                // this inner try, so the preference write below
                                                // still runs.
                                                recyclerView.setAdapter(itemArrayAdapter);
                                            }
                                            catch (Exception ex)
                                            {
                                                Log.e("BccTAG", "ERrrrrOR" + ex.toString());
                                            }


                                            // Stored only after the list update has been
                                            // attempted. allowExtended follows the stored value.
                                            mSharedPreferences.edit().putBoolean("AllowExtended", true).commit();
                                            allowExtended = true;
                                        }
                                        catch (Exception ex)
                                        {
                                            Log.e("BccTAG", ex.toString());
                                        }

                                    }

                                }
                        );
                        alt_bld4.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        dialog.cancel();
                                    }
                                }
                        );

                        // Showing Alert Dialog
                        alt_bld4.show();
                        break;
                    case 27:
                        // One-sided prop filter: it opens the prop row and uses the same
                        // pass-through shader pair and 1.2 contrast as the dual modes.
                        showPropFilterList();
                        selectedfilter = new GlOESPropOneSideFilter(
                                "attribute highp vec4 aPosition;\n" +
                                        "attribute highp vec4 aTextureCoord;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "void main() {\n" +
                                        "gl_Position = aPosition;\n" +
                                        "vTextureCoord = aTextureCoord.xy;\n" +
                                        "}\n",

                                "precision mediump float;\n" +
                                        "varying highp vec2 vTextureCoord;\n" +
                                        "uniform lowp sampler2D sTexture;\n" +
                                        "void main() {\n" +
                                        "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "}\n"
                        );
                        ((GlOESPropOneSideFilter) selectedfilter).contrast = 1.2f;
                        break;
                    // Clear (0), the gray variant numbers 12 to 14 if they ever arrive here, and
                    // any unknown number all get a plain GlFilter.
                    default:
                        selectedfilter = new GlFilter();

                        break;

                }

                // 26 is excluded so the toggle does not overwrite the saved filter or make the
                // service reload shaders.
                if (selectedFilterType != 26)
                {
                    // The number is committed synchronously, before the service is asked to
                    // reload.
                    mSharedPreferences.edit().putInt("selectedFilterType", selectedFilterType).commit();
                    // With no live connection the choice is only saved. onServiceConnected later
                    // calls SetShaderAndVertexCode(false) for the running states it lists.
                    if (null != mBoundService && mShouldUnbind.get())
                    {
                        //send to background
                        mBoundService.SetShaderAndVertexCode(true);
                    }
                }
            }

        };

        // The main strip is a horizontal list. Its adapter is set before the items are added, and
        // the item listener above reads each item's number.
        recyclerView = rootView.findViewById(R.id.recycle_item_list);
        RecyclerView.LayoutManager horizontalLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemArrayAdapter);


        // The order of the adds is the display order, and each number is a switch case above. 12
        // to 14 appear only in the gray row, and 15 to 18 also appear in the prop row.
        itemList.add(new videoeditor_opengl_item("Clear", 0));
        itemList.add(new videoeditor_opengl_item("Sepia", 2));
        itemList.add(new videoeditor_opengl_item("Black&\nWhite", 3));
        itemList.add(new videoeditor_opengl_item("Vintage", 17));
        itemList.add(new videoeditor_opengl_item("Manga", 20));
        itemList.add(new videoeditor_opengl_item("Warm", 21));
        itemList.add(new videoeditor_opengl_item("Pop", 22));
        itemList.add(new videoeditor_opengl_item("Van", 23));
        itemList.add(new videoeditor_opengl_item("Monet", 24));
        itemList.add(new videoeditor_opengl_item("HDR", 16));
        itemList.add(new videoeditor_opengl_item("Poster", 25));
        itemList.add(new videoeditor_opengl_item("Contrast", 4));
        itemList.add(new videoeditor_opengl_item("Exposure", 1));
        itemList.add(new videoeditor_opengl_item("Brighter", 10));
        itemList.add(new videoeditor_opengl_item("Gamma", 5));
        itemList.add(new videoeditor_opengl_item("Gamma\nGreen", 18));
        itemList.add(new videoeditor_opengl_item("Sharpen", 6));
        itemList.add(new videoeditor_opengl_item("Water\nMark", 7));
        // The dual items and Disable Extended are added only when AllowExtended was stored as
        // true. Otherwise a single Allow Extended item offers the toggle.
        if (allowExtended)
        {
            itemDual = new videoeditor_opengl_item("Dual", 8);
            itemList.add(itemDual);
            itemDualMagic = new videoeditor_opengl_item("Dual\nMagic", 9);
            itemList.add(itemDualMagic);
            itemDualRemoveBack = new videoeditor_opengl_item("Dual\nRemove\nBack", 19);
            itemList.add(itemDualRemoveBack);
            itemDualWide = new videoeditor_opengl_item("Dual\nWide", 11);
            itemList.add(itemDualWide);
            itemDualProp = new videoeditor_opengl_item("Dual\nProp", 15);
            itemList.add(itemDualProp);
            itemDualDisableExtended = new videoeditor_opengl_item("Disable\nExtended", 26);
            itemList.add(itemDualDisableExtended);
        }
        else
        {
            itemDualExtended = new videoeditor_opengl_item("Allow\nExtended", 26);
            itemList.add(itemDualExtended);
        }
        RadioGroup radColorWaterMark = rootView.findViewById(R.id.radColorWaterMark);

        //fast encoding radio group
        RadioGroup mRedFaster = rootView.findViewById(R.id.radFaster);

        //settings radio group
        RadioGroup mRedSettingsWaterMark = rootView.findViewById(R.id.radSettingsWaterMark);

        //font size radio group
        RadioGroup mRedFontSizeWaterMark = rootView.findViewById(R.id.radFontSizeWaterMark);

        //rotate radio group
        RadioGroup mRedRotate = rootView.findViewById(R.id.radRotate);

        // The capture button needs a live connection. Without one, taps do nothing.
        MaterialButton btnCaptureCamera = rootView.findViewById(R.id.btnCaptureCamera);
        btnCaptureCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The filter camera flag is switched on first, with a short toast, so the snapshot
                // comes from the filter camera mode.
                if (null != mBoundService && mShouldUnbind.get())
                {
                    if (!mSharedPreferences.getBoolean("chkFilterCamera", false))
                    {
                        SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();
                        mEdit1.putBoolean("chkFilterCamera", true);
                        mEdit1.commit();
                        ToastMeVeryShort("Switching to filter camera");
                    }
                    //take a snapshot of the next rendered frame
                    if (null != mBoundService.mVideoRenderer)
                    {
                        // Only the flag is set when a renderer exists. No result comes back to
                        // this fragment.
                        mBoundService.mVideoRenderer.waitingForFrame = true;
                    }
                }
            }
        });
    }

    /**
     * One-second polling loop started in onServiceConnected and removed in onStop. It reads
     * mainServiceState, may restart silence mode on the service, fetches the new state, and
     * restyles the record button and preview border to match.
     */
    class UpdateTask implements Runnable
    {

        @Override
        public void run()
        {

            try
            {
                // Reposting first keeps the loop alive even when the rest of this run throws,
                // since that exception is only logged.
                handler.postDelayed(this, 1000);
                // While there is no service reference, the tick does nothing but keep the loop
                // going.
                if (null != mBoundService &&
                        null != mainServiceState)
                {
                    // These init states are tested on the previous value before it is refreshed,
                    // so a tap that set Recording_Init skips the restart block on the next tick.
                    if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Listening_Init
                            || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init
                            || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection_Init
                            || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Init
                            || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Snapshot_Init

                    )
                    {
                        //nothing to restart while initializing
                    }
                    else
                    {
                        // This branch needs mBoundService set while mShouldUnbind is false, which
                        // is the state DoUnBinding leaves behind.
                        if (!mShouldUnbind.get())
                        {
                            //we stoped silence while unbinding, start it again
                            switch (mainServiceState.mEnmState)
                            {
                                // Only these listening, detection and silence states call
                                // StartSilence. Any other state falls through the switch and
                                // nothing is restarted.
                                case PreviewService_Init:
                                case Listening_Init:
                                case Listening:
                                case Recording_Motion_Detection_Init:
                                case MotionDetection:
                                case Listening_Snapshot_Init_Continous_Snapshoting:
                                case Listening_Snapshot:
                                case Snapshot_Init:
                                case Silence_Sensor:
                                case Silence_Blackout:
                                    mBoundService.StartSilence();
                                    break;
                            }
                        }
                    }
                    //get time since start
                    mainServiceState = mBoundService.getTimestamp();
                    int mTs = 0;
                    // The state is fetched anew just above, and these groups decide the look.
                    // Unlisted states such as Stopped or Recording_Pause leave the button as the
                    // last tick drew it.
                    switch (mainServiceState.mEnmState)
                    {
                        case MotionDetection_Snapshot_Stopping:
                        case MotionDetection_Stopping:
                        case Recording_Stopping:
                        case Listening_Snapshot_Stopping:
                        case MotionDetection_Single:
                        case Silence_Sensor:
                        case AudioRecording:
                        case Listening_Snapshot_Idle:
                        case Listening_Init:
                        case Listening_Snapshot:
                        case Listening:
                        case PreviewService_Init:
                            // The listening group shows a looping pulse icon with no text. The
                            // heart text is set first and then cleared before this tick ends.
                            btnRecordCamera.setText("❤");
                            mRecordableSurfaceView.setBackgroundResource(R.drawable.border_animation_start_listeing);
                            // The button is disabled during the icon swap and enabled again before
                            // the case ends, so after each tick it is enabled.
                            btnRecordCamera.setEnabled(false);
                            // A new drawable is made every tick and its end callback restarts it,
                            // so the pulse keeps looping until the next tick replaces it.
                            AnimatedVectorDrawableCompat drawableListen = AnimatedVectorDrawableCompat.create(mContext, R.drawable.pulse_drawable);
                            btnRecordCamera.setIcon(drawableListen);
                            // 150 is the icon size passed to setIconSize.
                            btnRecordCamera.setIconSize(150);
                            btnRecordCamera.setText("");
                            drawableListen.registerAnimationCallback(new Animatable2Compat.AnimationCallback()
                            {
                                @Override
                                public void onAnimationEnd(Drawable drawable)
                                {
                                    drawableListen.start();
                                }
                            });
                            drawableListen.start();
                            btnRecordCamera.setEnabled(true);
                            break;

                        case Recording_Motion_Detection_Init:
                        case MotionDetection_Snapshot:
                        case MotionDetection:
                        case Snapshot_Init:
                        case Init:
                        case Silence_Blackout:
                            mRecordableSurfaceView.setBackgroundResource(R.drawable.border_animation_motion);
                            // The text is the recording label followed by the service's time
                            // string. This group clears the icon.
                            btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_fragment_recording) + mBoundService.getTimeUsedStringFilter(1, false, true));
                            btnRecordCamera.setIcon(null);
                            btnRecordCamera.setIconSize(0);
                            btnRecordCamera.setEnabled(true);
                            // In these three init states, the preview is re-attached on every tick
                            // while the state lasts. Each call only reassigns the same service
                            // fields and replaces the one seek bar listener.
                            if (mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Snapshot_Init
                                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Init
                                    || mainServiceState.mEnmState == MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection_Init)
                            {
                                //if came from listen mode re-attach the gl window
                                if (null != mBoundService)
                                {
                                    attachPreviewSurface();
                                }
                            }
                            break;
                        // Recording shows a looping recording animation together with the label
                        // and time string, using the same disable, swap and enable steps as the
                        // listening group.
                        case Recording:
                            btnRecordCamera.setEnabled(false);
                            AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(mContext, R.drawable.recording_drawable);
                            btnRecordCamera.setIcon(drawable);
                            btnRecordCamera.setIconSize(150);
                            btnRecordCamera.setText(mContext.getResources().getString(R.string.camera_fragment_recording) + mBoundService.getTimeUsedStringFilter(1, false, true));
                            drawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback()
                            {
                                @Override
                                public void onAnimationEnd(Drawable endedDrawable)
                                {
                                    drawable.start();
                                    // The restart happens before super is called, so the animation
                                    // loops for as long as this drawable is on the button.
                                    super.onAnimationEnd(endedDrawable);
                                }
                            });
                            drawable.start();
                            btnRecordCamera.setEnabled(true);
                            break;

                    }

                }

            }
            catch (Exception e)
            {
                // The next tick was already posted at the start of this run, so a failure only
                // skips this update.
                Log.e("BccTAG", e.toString());
            }
        }
    }
}
