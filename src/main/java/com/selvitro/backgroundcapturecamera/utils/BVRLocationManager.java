package com.selvitro.backgroundcapturecamera.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

/**
 * Location for the ad banner of the video pager: the ad SDK reads the device's last known location
 * itself, so before a banner is requested the device is asked for a current coarse fix.
 */
public final class BVRLocationManager {

    /**
     * Asks the network provider for one current fix. Nothing happens without the location
     * permission (granted when "checkBoxAddLocation" is on) or with the provider switched off.
     */
    public static void GetLocation(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return;
            }
            LocationManagerCompat.getCurrentLocation(locationManager, LocationManager.NETWORK_PROVIDER, null,
                    ContextCompat.getMainExecutor(context), location -> {
                        if (location != null) {
                            Log.i("BccTAG", "Location fix from " + location.getProvider());
                        }
                    });
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }
}
