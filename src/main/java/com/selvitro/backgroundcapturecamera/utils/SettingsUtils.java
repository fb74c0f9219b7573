package com.selvitro.backgroundcapturecamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SettingsUtils {
    public final SharedPreferences sharedPreferences;
    public SettingsUtils(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as false. The boxed result is never null.
     */
    public final Boolean GetPrefBooleanKey(String key)
    {
       return  sharedPreferences.getBoolean(key, false);
    }
}
