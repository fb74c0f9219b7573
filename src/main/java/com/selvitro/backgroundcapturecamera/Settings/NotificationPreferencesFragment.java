package com.selvitro.backgroundcapturecamera.Settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.R;

/**
 * Settings screen for notifications, sounds, volume keys and appearance. Summaries are refreshed
 * through the preference listener only while the fragment is resumed.
 */
public final class NotificationPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences mSharedPreferences;
    public Context mContext;

    /**
     * Rewrites every summary from the stored values. Each key must exist in
     * R.xml.settings_notification, because findPreference results are used without a null check.
     * While no value is stored, the getBoolean defaults below decide the summary text.
     */
    public final void UpdateSummary() {

        //Show messages on Screen
        SwitchPreferenceCompat msgs = findPreference("checkBoxMessagesOnScreen");
        final boolean isSet = (mSharedPreferences.getBoolean("checkBoxMessagesOnScreen", false));
        String summaryString =  isSet ? "Show" : "Don't show";
        msgs.setVisible(true);
        msgs.setSummary(summaryString);

        //Hide from Task bar and top screen
        SwitchPreferenceCompat pre = findPreference("chkHideFromTaskBar");
        // Unlike most switches here, the two hide options default to true, so an unset value reads
        // as hidden.
        final boolean isHiddenTask = (mSharedPreferences.getBoolean("chkHideFromTaskBar", true));
        String summaryStr =  isHiddenTask ? getString(R.string.general_hide_title) : getString(R.string.general_show_title);
        pre.setVisible(true);
        pre.setSummary(summaryStr);

        SwitchPreferenceCompat prefLock = findPreference("chkHideFromLockScreen");
        final boolean isLocked = (mSharedPreferences.getBoolean("chkHideFromLockScreen", true));
        String whiteList =  isLocked ? getString(R.string.general_hide_title) : getString(R.string.general_show_title);
        prefLock.setVisible(true);
        prefLock.setSummary(whiteList);







        ListPreference darkMode = findPreference("settings_darkMode");
        darkMode.setVisible(true);
        // getEntry is null when the stored value matches none of the list's entry values; the
        // summary is then left empty.
        CharSequence entry = darkMode.getEntry();
        if (entry != null)
            darkMode.setSummary(entry);
        else
            darkMode.setSummary("");


        ListPreference notificationIcon = findPreference("settings_notificationicon");
        notificationIcon.setVisible(true);
        CharSequence entry4 = notificationIcon.getEntry();
        if (entry4 != null)
            notificationIcon.setSummary(entry4);
        else
            notificationIcon.setSummary("");

        // Get a notification preference
        Preference pref = findPreference("checkBoxNotification");
        final boolean isSd = (mSharedPreferences.getBoolean("checkBoxNotification", false));
        String string =  isSd ? getString(R.string.general_show_title) : getString(R.string.general_hide_title);
        pref.setVisible(true);
        pref.setSummary(string);

        // Get a mute summary preference
        pref = findPreference("checkBoxMuteSound");
        final boolean isPlayFroward = (mSharedPreferences.getBoolean("checkBoxMuteSound", false));
        string = isPlayFroward ? getString(R.string.setting_notifi_mute) : getString(R.string.setting_notifi_donot_mute) ;
        pref.setVisible(true);
        pref.setSummary(string);



        // Get a mute summary preference
        pref = findPreference("checkBoxMuteSoundAlsoBluetooth");
        final boolean isMuteSoundAlsoBluetooth = (mSharedPreferences.getBoolean("checkBoxMuteSoundAlsoBluetooth", false));
        string = isMuteSoundAlsoBluetooth ? getString(R.string.setting_notifi_mute) : getString(R.string.settiing_notifi_donotmute) ;
        pref.setVisible(true);
        pref.setSummary(string);

        // Get a mute summary preference
        pref = findPreference("checkBoxMuteThemAll");
        final boolean isMuteThemAll = (mSharedPreferences.getBoolean("checkBoxMuteThemAll", false));
        string = isMuteThemAll ? getString(R.string.setting_notifi_mute) : getString(R.string.settiing_notifi_donotmute) ;
        pref.setVisible(true);
        pref.setSummary(string);

        // Get a mute summary preference
        pref = findPreference("checkBoxMuteThemAllLegacy");
        final boolean isMuteThemAllLegacy = (mSharedPreferences.getBoolean("checkBoxMuteThemAllLegacy", false));
        string = isMuteThemAllLegacy ? getString(R.string.setting_notifi_mute) : getString(R.string.settiing_notifi_donotmute) ;
        pref.setVisible(true);
        pref.setSummary(string);

        // Check Box Vibrate
        pref = findPreference("checkBoxIsVibrateEnabled");
        String vibStatus = (mSharedPreferences.getBoolean("checkBoxIsVibrateEnabled", false)) ?
                getString(R.string.setting_notifi_vibrate) : getString(R.string.setting_notifi_no_vibration);
        pref.setVisible(true);
        pref.setSummary(vibStatus);

        // Is Start Vibration Short

        pref = findPreference("checkBoxIsStartVibrationLong");
        String startShortLong = (mSharedPreferences.getBoolean("checkBoxIsStartVibrationLong", false)) ?
                "Longer Vibration then finish" : "Shorter vibration then finish";
        pref.setVisible(true);
        pref.setSummary(startShortLong);


        // Get Volume long Press
        pref = findPreference("chkLongVolumePressShutdown");
        String volumeLongStatus = (mSharedPreferences.getBoolean("chkLongVolumePressShutdown", false)) ? getString(R.string.setting_notifi_close_service) : getString(R.string.setting_notifi_donothing);
        pref.setSummary(volumeLongStatus);
        pref.setVisible(true);

        ListPreference listprefDisplayIconTextSelect = findPreference("listprefVolumeUp");
        listprefDisplayIconTextSelect.setVisible(true);
        entry = listprefDisplayIconTextSelect.getEntry();
        if (entry != null)
            listprefDisplayIconTextSelect.setSummary(entry);
        else
            listprefDisplayIconTextSelect.setSummary("");

        listprefDisplayIconTextSelect = findPreference("listprefVolumeDown");
        listprefDisplayIconTextSelect.setVisible(true);
        entry = listprefDisplayIconTextSelect.getEntry();
        if (entry != null)
            listprefDisplayIconTextSelect.setSummary(entry);
        else
            listprefDisplayIconTextSelect.setSummary("");

        listprefDisplayIconTextSelect = findPreference("listprefPlayForwardFunction");
        listprefDisplayIconTextSelect.setVisible(true);
        entry = listprefDisplayIconTextSelect.getEntry();
        if (entry != null)
            listprefDisplayIconTextSelect.setSummary(entry);
        else
            listprefDisplayIconTextSelect.setSummary("");

        listprefDisplayIconTextSelect = findPreference("listprefBackwardFunction");
        listprefDisplayIconTextSelect.setVisible(true);
        entry = listprefDisplayIconTextSelect.getEntry();
        if (entry != null)
            listprefDisplayIconTextSelect.setSummary(entry);
        else
            listprefDisplayIconTextSelect.setSummary("");

        // Get Flash Status
        pref = findPreference("chkFlashOnRecordingFragment");
        String flashStatus = (mSharedPreferences.getBoolean("chkFlashOnRecordingFragment", false)) ? getString(R.string.setting_notifi_visible) : getString(R.string.setting_notifi_invisible);
        pref.setSummary(flashStatus);
        pref.setVisible(true);


        ListPreference recordStartSound = findPreference("settings_recordstartsound");
        recordStartSound.setVisible(true);
        entry = recordStartSound.getEntry();
        if (entry != null)
            recordStartSound.setSummary(entry);
        else
            recordStartSound.setSummary("");


        ListPreference recordStopSound = findPreference("settings_recordendsound");
        recordStopSound.setVisible(true);
        entry = recordStopSound.getEntry();
        if (entry != null)
            recordStopSound.setSummary(entry);
        else
            recordStopSound.setSummary("");


    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // 442 is the request code used when opening the Do Not Disturb access panel from the mute
        // dialog.
        if (requestCode == 442) {
            // The order matters. A cancelled result first unchecks mute, and then granted access
            // re-checks it. So backing out of the panel after granting access still leaves mute
            // on.
            if (resultCode == Activity.RESULT_CANCELED) {
                SwitchPreferenceCompat mute = findPreference("checkBoxMuteSound");
                mute.setChecked(false);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                String nm = String.valueOf(notificationManager.isNotificationPolicyAccessGranted());
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    SwitchPreferenceCompat mute = findPreference("checkBoxMuteSound");
                    mute.setChecked(true);
                }

            }

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so onCreatePreferences can build the SharedPreferences; cleared again in onDetach.
        this.mContext = context;
    }

    @Override
    public void onCreatePreferences(final Bundle bundle, final String s) {

        setPreferencesFromResource(R.xml.settings_notification, s);
        // Falls back to getContext if onAttach has not stored a context.
        if (mContext == null)
            mContext = getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Summaries are filled here; after that, onResume and onSharedPreferenceChanged refresh
        // them.
        UpdateSummary();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so changes made while paused do not reach this
        // fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);


    }





    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        UpdateSummary();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.toString().equals("settings_darkMode")) {

            ListPreference darkModePref = findPreference("settings_darkMode");
            CharSequence e = darkModePref.getEntry();
            String s = darkModePref.getValue();
            // Values "0" to "2" always end in MODE_NIGHT_NO. Setting YES first makes the final NO
            // a change from the current default mode. A value outside "0" to "5" changes nothing.
            switch (s) {
                case "0":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case "1":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    // Values 1 and 2 add a colour overlay to the current activity theme, with
                    // force set to true.
                    getActivity().getTheme().applyStyle(R.style.OverlayPrimaryColorOldBlue, true);

                    break;
                case "2":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    getActivity().getTheme().applyStyle(R.style.OverlayPrimaryColorGrey, true);
                    break;
                case "3":
                    // On API 24 and 25 (N, N_MR1), values 3 to 5 leave the night mode unchanged.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {

                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                    break;
                case "4":
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {

                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                    }
                    break;
                case "5":
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {

                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    }
                    break;
            }
        } else if (key.equals("checkBoxMuteSound")) {
            final boolean is= (mSharedPreferences.getBoolean("checkBoxMuteSound", false));
            // Only turning mute on needs Do Not Disturb access. Turning it off, or any change
            // below API 23, shows no dialog.
            if(is){
                // Muting needs Do Not Disturb access; ask the user to grant it
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    String nm = String.valueOf(notificationManager.isNotificationPolicyAccessGranted());
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Redirect")
                                .setMessage("To allow this application to mute your phone - you must first approve it on the Do Not Disturb Permission panel")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                        try {
                                            // The result is handled in onActivityResult under code
                                            // 442.
                                            startActivityForResult(intent, 442);
                                        } catch (ActivityNotFoundException e) {
                                            e.toString();
                                            SwitchPreferenceCompat mute = findPreference("checkBoxMuteSound");
                                            mute.setChecked(false);
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the redirect switches mute back off, because
                                        // it cannot act without access.
                                        SwitchPreferenceCompat mute = findPreference("checkBoxMuteSound");
                                        mute.setChecked(false);
                                    }
                                })
                                .show();
                    }
                }

            }
        }
        // Runs after every key change, not only the ones handled above.
        UpdateSummary();
    }


}
