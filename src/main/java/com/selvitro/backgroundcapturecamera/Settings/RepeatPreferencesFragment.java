package com.selvitro.backgroundcapturecamera.Settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.ClockPreference;
import com.selvitro.backgroundcapturecamera.MainTimePreferenceDialog;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.Receivers.AlarmReceiver;

import java.util.Calendar;
import java.util.Locale;

/**
 * Settings screen for recording split and maximum-time options. It shows each time list only while
 * its switch is on.
 */
public final class RepeatPreferencesFragment  extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences mSharedPreferences;
    public Context mContext;

    /**
     * Each list's visibility follows its switch. The lists' summaries are refreshed only while
     * they are visible.
     */
    public final void UpdateSummary() {
        Preference pref = findPreference("btnSetEndlessRecording");
        pref.setVisible(true);


        SwitchPreferenceCompat switchPreference = findPreference("chkSplitTimeOptions");
        switchPreference.setVisible(true);
        switchPreference.setSummary(mSharedPreferences.getBoolean("chkSplitTimeOptions", false) ? getResources().getString(R.string.general_on) : getResources().getString(R.string.general_off));

        ListPreference listPref = findPreference("listprefSplittime");
        if (mSharedPreferences.getBoolean("chkSplitTimeOptions", false)) {
            listPref.setVisible(true);
            listPref.setSummary(listPref.getEntry());

        } else
            listPref.setVisible(false);


        switchPreference = findPreference("chkMaxTimeOptions");
        switchPreference.setVisible(true);
        switchPreference.setSummary(mSharedPreferences.getBoolean("chkMaxTimeOptions", false) ? getResources().getString(R.string.general_on) : getResources().getString(R.string.general_off));

        listPref = findPreference("listprefMaxtime");
        if (mSharedPreferences.getBoolean("chkMaxTimeOptions", false)) {
            listPref.setVisible(true);
            listPref.setSummary(listPref.getEntry());
        } else
            listPref.setVisible(false);

        UpdateScheduleSummary();
    }


    @Override
    public void onCreatePreferences(final Bundle bundle, final String s) {
        setPreferencesFromResource(R.xml.settings_repeat, s);
        if (mContext == null)
            mContext = getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The button turns splitting on with the value "600000" and turns the maximum time off.
        // Each setter stores its value and fires the listener, which refreshes the summaries.
        Preference button = findPreference("btnSetEndlessRecording");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();

                SwitchPreferenceCompat switchPreference = findPreference("chkSplitTimeOptions");
                // The switch is turned on before the value is set, so the list is already visible
                // when its summary is updated.
                switchPreference.setChecked(true);


                ListPreference list = findPreference("listprefSplittime");
                list.setValue("600000");


                switchPreference = findPreference("chkMaxTimeOptions");
                switchPreference.setChecked(false);
                editor.apply();
                return true;
            }
        });
        // The mode list keeps no value of its own: it shows and writes the int clockSpinnerType.
        ListPreference typeList = findPreference("clockSpinnerType");
        typeList.setValue(String.valueOf(mSharedPreferences.getInt("clockSpinnerType", 0)));
        typeList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                mSharedPreferences.edit().putInt("clockSpinnerType", Integer.parseInt((String) newValue)).apply();
                return true;
            }
        });
        // Summaries are filled once here; after that, only the listener keeps them current.
        UpdateSummary();
    }




    @Override
    public void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("clockTime".equals(key)) {
            // AlarmReceiver and BootService read the start time as clockHour and clockMin.
            int minutesAfterMidnight = sharedPreferences.getInt("clockTime", 0);
            sharedPreferences.edit().putInt("clockHour", minutesAfterMidnight / 60)
                    .putInt("clockMin", minutesAfterMidnight % 60).apply();
        }
        if ("chkActivateAlarm".equals(key) || "clockTime".equals(key) || "clockSpinnerType".equals(key)
                || "clockDuration".equals(key)) {
            ArmAlarms(mContext);
        }
        // Any key change recomputes every summary and visibility on this screen.
        UpdateSummary();
    }

    // ---------------------------------------------------------------------------------------
    // Scheduled start: writes the keys AlarmReceiver and BootService read and
    // arms the first alarm
    // ---------------------------------------------------------------------------------------

    /**
     * The start actions AlarmReceiver takes, by clockSpinnerType (as in ReschduleAlarms).
     */
    public static final String[] ALARM_START_ACTIONS = {
            "com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerContinuousSnapshoting",
            "com.selvitro.backgroundcapturecamera.action.AlarmStartAndRecord",
            "com.selvitro.backgroundcapturecamera.action.AlarmStartAndMotionDetect"};

    /**
     * Arms the start alarm (5001) at the next clockHour:clockMin with the chosen mode's action, and
     * the stop alarm (5002, as BootService arms it) clockDuration minutes later, or cancels both
     * when chkActivateAlarm is off. AlarmReceiver then re-arms every ClockSplit minutes.
     */
    public static void ArmAlarms(Context cont) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        AlarmManager alarmManager = (AlarmManager) cont.getSystemService(Context.ALARM_SERVICE);
        int type = sharedPrefs.getInt("clockSpinnerType", 0);
        if (type < 0 || type >= ALARM_START_ACTIONS.length) {
            type = 0;
        }
        PendingIntent start = null;
        for (int i = 0; i < ALARM_START_ACTIONS.length; i++) {
            Intent startIntent = new Intent(cont, AlarmReceiver.class).setAction(ALARM_START_ACTIONS[i]);
            PendingIntent pending = PendingIntent.getBroadcast(cont, 5001, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pending);
            if (i == type) {
                start = pending;
            }
        }
        Intent stopIntent = new Intent(cont, AlarmReceiver.class).setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
        PendingIntent stop = PendingIntent.getBroadcast(cont, 5002, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(stop);
        if (!sharedPrefs.getBoolean("chkActivateAlarm", false)) {
            return;
        }

        Calendar startsAt = Calendar.getInstance();
        startsAt.set(Calendar.HOUR_OF_DAY, sharedPrefs.getInt("clockHour", 0));
        startsAt.set(Calendar.MINUTE, sharedPrefs.getInt("clockMin", 0));
        startsAt.set(Calendar.SECOND, 0);
        startsAt.set(Calendar.MILLISECOND, 0);
        if (startsAt.getTimeInMillis() < System.currentTimeMillis()) {
            startsAt.add(Calendar.DAY_OF_MONTH, 1);
        }
        int duration = sharedPrefs.getInt("clockDuration", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, startsAt.getTimeInMillis(), start);
            if (duration > 0) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, startsAt.getTimeInMillis() + duration * 60000L, stop);
            }
        } else {
            alarmManager.setExact(AlarmManager.RTC, startsAt.getTimeInMillis(), start);
            if (duration > 0) {
                alarmManager.setExact(AlarmManager.RTC, startsAt.getTimeInMillis() + duration * 60000L, stop);
            }
        }
    }

    /**
     * ClockPreference opens its time picker, MainTimePreferenceDialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof ClockPreference) {
            if (getParentFragmentManager().findFragmentByTag("ClockPreferenceDialog") != null) {
                return;
            }
            MainTimePreferenceDialog dialog = new MainTimePreferenceDialog();
            Bundle args = new Bundle(1);
            args.putString("key", preference.getKey());
            dialog.setArguments(args);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "ClockPreferenceDialog");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * The schedule's summaries: start time, mode, and the mode list's value.
     */
    public final void UpdateScheduleSummary() {
        Preference clock = findPreference("clockTime");
        clock.setSummary(String.format(Locale.US, "%02d:%02d",
                mSharedPreferences.getInt("clockHour", 0), mSharedPreferences.getInt("clockMin", 0)));
        ListPreference typeList = findPreference("clockSpinnerType");
        typeList.setValue(String.valueOf(mSharedPreferences.getInt("clockSpinnerType", 0)));
        typeList.setSummary(typeList.getEntry());
    }
}
