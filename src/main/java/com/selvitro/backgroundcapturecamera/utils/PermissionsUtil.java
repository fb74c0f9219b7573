package com.selvitro.backgroundcapturecamera.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.FOREGROUND_SERVICE;
import static android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
import static android.Manifest.permission.WAKE_LOCK;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.Constants;

import java.util.ArrayList;

/**
 * Each method builds the runtime permission list one screen requests. The list depends on the API
 * level and on the current default shared preferences.
 */
public final class PermissionsUtil {
    public static String[] GetPermissionStrings(Context activity) {
        // A null context falls back to BVRApplication.context, so callers without an activity
        // still get a list.
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);
        boolean mVibrateOnStart = prefsObj.getBoolean("chkConfig", false);
        boolean mMutedMode = prefsObj.getBoolean("chknoaudio", false);

        ArrayList<String> permissionsList = new ArrayList<>();
        // CAMERA is always the first entry. RECORD_AUDIO is added unless the "chknoaudio"
        // preference is set.
        permissionsList.add(CAMERA);

        if (!mMutedMode) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }

        boolean mSaveToExtStore = prefsObj.getBoolean("checkBoxSaveOnExternal", false);

        // Storage write is requested up to and including API 29. From API 30 on it is left out.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissionsList.add(WRITE_EXTERNAL_STORAGE);
        }

        // FOREGROUND_SERVICE is declared from API 28, so older devices never see it in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionsList.add(FOREGROUND_SERVICE);
        }


        // The battery-optimization exemption permission exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }

        //from Android 13, check for NOTIFICATION permissions
        boolean mIsByPassNotification = prefsObj.getBoolean("checkBoxIsByPassNotificationPermission", false);
        // The "checkBoxIsByPassNotificationPermission" preference drops this entry even on API 33
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mIsByPassNotification) {
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        // The presized array is filled and returned. An empty list gives a zero-length array,
        // never null.
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }

    /**
     * The gallery needs only storage write, and only up to API 29. On API 30 and later the result
     * is an empty array.
     */
    public static String[] GetPermissionStringsGallery(Context activity) {
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);
        boolean mSaveToExtStore = prefsObj.getBoolean("checkBoxSaveOnExternal", false);

        ArrayList<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissionsList.add(WRITE_EXTERNAL_STORAGE);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }

    /**
     * From API 33 READ_MEDIA_VIDEO is the media read permission for video. On API 30 to 32 this
     * list is empty.
     */
    public static String[] GetPermissionStringsGalleryImport(Context activity) {
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);

        ArrayList<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissionsList.add(WRITE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }

    /**
     * Motion detection asks for audio only when video recording is on and muted mode is off.
     * Location is added only when "checkBoxAddLocation" is set.
     */
    public static String[] GetPermissionStringsMotionDetection(Context activity) {
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);

        boolean mMutedMode = prefsObj.getBoolean("chknoaudio", false);

        boolean mAddLocation = prefsObj.getBoolean("checkBoxAddLocation", false);
        boolean mMDrecordVideo = prefsObj.getBoolean("chkmotionrecordvideo", false);
        boolean mSaveToExtStore = prefsObj.getBoolean("checkBoxSaveOnExternal", false);

        ArrayList<String> permissionsList = new ArrayList<>();
        permissionsList.add(CAMERA);

        if (!mMutedMode && mMDrecordVideo) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }

        if(mAddLocation)
        {
            permissionsList.add(ACCESS_COARSE_LOCATION);
        }

        // Here the storage cutoff is strictly below 29. GetPermissionStrings includes API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionsList.add(WRITE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionsList.add(FOREGROUND_SERVICE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }

        //from Android 13, check for NOTIFICATION permissions
        boolean mIsByPassNotification = prefsObj.getBoolean("checkBoxIsByPassNotificationPermission", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mIsByPassNotification) {
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }

    /**
     * Preview asks for no audio, storage or location. It only adds the service, battery and
     * notification entries to CAMERA.
     */
    public static String[] GetPermissionStringsPreview(Context activity) {
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);
        boolean mMutedMode = prefsObj.getBoolean("chknoaudio", false);
        boolean mAddLocation = prefsObj.getBoolean("checkBoxAddLocation", false);

        ArrayList<String> permissionsList = new ArrayList<>();
        permissionsList.add(CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionsList.add(FOREGROUND_SERVICE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }

        //from Android 13, check for NOTIFICATION permissions
        boolean mIsByPassNotification = prefsObj.getBoolean("checkBoxIsByPassNotificationPermission", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mIsByPassNotification) {
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }

    /**
     * The settings list reads no preference and never includes the notification permission.
     */
    public static String[] GetPermissionStringsSettings(Context activity)
    {
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);

        ArrayList<String> permissionsList = new ArrayList<>();
        permissionsList.add(CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionsList.add(FOREGROUND_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }

    public static String[] GetPermissionStringsSnapshotting(Context activity) {
        SharedPreferences prefsObj = PreferenceManager.getDefaultSharedPreferences(activity == null ? BVRApplication.context : activity);

        boolean mAddLocation = prefsObj.getBoolean("checkBoxAddLocation", false);

        String PrefBatMgmt = prefsObj.getString("listprefBatteryOptimization", "2");
        // "default" maps to Normal. Any other value is used as an ordinal into
        // BatteryPowerManagement, so "2" gives values()[2]. A non-numeric value throws
        // NumberFormatException and an out-of-range one throws ArrayIndexOutOfBoundsException.
        // Neither is caught here.
        Constants.BatteryPowerManagement mBatPowercycling = (PrefBatMgmt.equals("default")) ? Constants.BatteryPowerManagement.Normal : Constants.BatteryPowerManagement.values()[Integer.parseInt(PrefBatMgmt)];

        boolean mSaveToExtStore = prefsObj.getBoolean("checkBoxSaveOnExternal", false);

        ArrayList<String> permissionsList = new ArrayList<>();
        permissionsList.add(CAMERA);

        if(mAddLocation)
        {
            permissionsList.add(ACCESS_COARSE_LOCATION);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionsList.add(WRITE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionsList.add(FOREGROUND_SERVICE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsList.add(REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        }

        // WAKE_LOCK is requested for every battery mode except Minimal.
        if (mBatPowercycling != Constants.BatteryPowerManagement.Minimal) {
            permissionsList.add(WAKE_LOCK);
        }

        //from Android 13, check for NOTIFICATION permissions
        boolean mIsByPassNotification = prefsObj.getBoolean("checkBoxIsByPassNotificationPermission", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !mIsByPassNotification) {
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        //create the permissions array
        String[] neededPermissions = new String[permissionsList.size()];
        neededPermissions = permissionsList.toArray(neededPermissions);
        return neededPermissions;
    }
}
