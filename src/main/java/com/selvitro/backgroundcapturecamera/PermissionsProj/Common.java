/*
 * Holds the permission name lists that the wizard checks. FirstFragment picks one of the first
 * three lists by the device's API level. It then adds the P and M lists on top when the device is
 * new enough.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.Manifest;

public final class Common {

    //Needed Permissions
        public static final String[] REQUIRED_SDK_PERMISSIONS = new String[]{
           Manifest.permission.WRITE_EXTERNAL_STORAGE,
           Manifest.permission.RECORD_AUDIO,
           Manifest.permission.READ_EXTERNAL_STORAGE,
           Manifest.permission.WAKE_LOCK,
           Manifest.permission.CAMERA
       };
      public static final String[] REQUIRED_SDK_PERMISSIONS_For_TIRAMISU = new String[]{
               Manifest.permission.RECORD_AUDIO,
               Manifest.permission.POST_NOTIFICATIONS,
               Manifest.permission.WAKE_LOCK,
               Manifest.permission.CAMERA
       };
      public static final String[] REQUIRED_SDK_PERMISSIONS_For_P = new String[]{
               "android.permission.FOREGROUND_SERVICE"
       };
      /**
       * The battery-optimisation exemption is only checked on API 23 and later.
       */
      public final static String[] REQUIRED_SDK_PERMISSIONS_For_M = {
               Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
       };
}
