package com.selvitro.backgroundcapturecamera.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.R;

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

        ListPreference listPref = (ListPreference) findPreference("listprefSplittime");
        if (mSharedPreferences.getBoolean("chkSplitTimeOptions", false)) {
            listPref.setVisible(true);
            listPref.setSummary(listPref.getEntry());

        } else
            listPref.setVisible(false);


        switchPreference = findPreference("chkMaxTimeOptions");
        switchPreference.setVisible(true);
        switchPreference.setSummary(mSharedPreferences.getBoolean("chkMaxTimeOptions", false) ? getResources().getString(R.string.general_on) : getResources().getString(R.string.general_off));

        listPref = (ListPreference) findPreference("listprefMaxtime");
        if (mSharedPreferences.getBoolean("chkMaxTimeOptions", false)) {
            listPref.setVisible(true);
            listPref.setSummary(listPref.getEntry());
        } else
            listPref.setVisible(false);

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

                SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) findPreference("chkSplitTimeOptions");
                // The switch is turned on before the value is set, so the list is already visible
                // when its summary is updated.
                switchPreference.setChecked(true);


                ListPreference list = (ListPreference) findPreference("listprefSplittime");
                list.setValue("600000");


                switchPreference = (SwitchPreferenceCompat) findPreference("chkMaxTimeOptions");
                switchPreference.setChecked(false);
                editor.apply();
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
        // Any key change recomputes every summary and visibility on this screen.
        UpdateSummary();
    }
}
