package com.selvitro.backgroundcapturecamera.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small helpers shared by the galleries, the camera screens and the settings.
 */
public final class Utils {

    /**
     * True on phones made by Huawei; their galleries get their own layouts.
     */
    public static boolean CheckIfHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when value is one of the entries of array; a null array holds nothing.
     */
    public static boolean IsArrayContains(int value, int[] array) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Camera2 API is used when "chkcamera2" is on and the device is not a legacy one, the same
     * choice the settings make when they build their camera manager.
     */
    public static boolean IsCamera2_API(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("chkcamera2", false) && !sharedPreferences.getBoolean("IsLegacy", false);
    }

    /**
     * Keeps the last maxLines lines of text, so a log that grows at its end drops its oldest lines.
     */
    public static String limitLines(String text, int maxLines) {
        String[] lines = text.split("\n", -1);
        if (lines.length <= maxLines) {
            return text;
        }
        return String.join("\n", Arrays.asList(lines).subList(lines.length - maxLines, lines.length));
    }

    /**
     * The phone makers' screens that keep an app running in the background ("protected apps",
     * auto start, battery). The caller offers the first one that resolves on this device.
     */
    public static List<Intent> GetPowerManagementList(Context context) {
        String[][] components = {
                {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
                {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
                {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
                {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
                {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
                {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
                {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
                {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
                {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
                {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
                {"com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"},
                {"com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"},
        };
        List<Intent> intents = new ArrayList<>();
        for (String[] component : components) {
            intents.add(new Intent().setComponent(new ComponentName(component[0], component[1])));
        }
        return intents;
    }

    /**
     * Keeps the "Do not show again" choice of the protected-apps dialog.
     */
    public static final class DoNotShowAgainListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PreferenceManager.getDefaultSharedPreferences(buttonView.getContext()).edit()
                    .putBoolean("skipProtectedAppsMessage", isChecked).apply();
        }
    }

    /**
     * Opens the phone maker's settings screen the dialog offers.
     */
    public static final class GoToSettingsListener implements DialogInterface.OnClickListener {
        private final Context context;
        private final Intent intent;

        public GoToSettingsListener(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            context.startActivity(intent);
        }
    }
}
