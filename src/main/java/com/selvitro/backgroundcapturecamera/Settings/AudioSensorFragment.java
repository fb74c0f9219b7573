/*
 * Settings screen for the audio sensor that loads its preferences from XML and keeps each summary
 * showing the stored choice. onResume registers the change listener, loads the default preferences
 * and fills the summaries; every later change refreshes them until onPause unregisters the
 * listener.
 */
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

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class AudioSensorFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    //region Members (Fields and Variables)
    public SharedPreferences mSharedPreferences;
    public Context mContext;
    //endregion

    //region Methods
    public void UpdateSummary() {

        Preference preference;
        ListPreference listPreference;
        SwitchPreferenceCompat switchPreferenceCompat;
        CharSequence entry;

        // The threshold preference is cast to ListPreference, so the XML must declare it as a
        // list; when no entry matches, the summary is empty.
        preference = findPreference("settings_audio_sensor_threshold");
        preference.setVisible(true);
        entry = ((ListPreference)preference).getEntry();
        if (entry != null)
            preference.setSummary(entry);
        else
            preference.setSummary("");

        switchPreferenceCompat = findPreference("chkaudiosensorvideoondetection");
        Boolean recordVideos = mSharedPreferences.getBoolean("chkaudiosensorvideoondetection", false);
        // A true value (the default is false) labels detections as recording videos; otherwise the
        // summary reads as image capture.
        switchPreferenceCompat.setSummary(recordVideos ? "Record Videos" : "Capture Images");

        listPreference = findPreference("listAudioDetectionprefMaxtime");
        preference = listPreference;
        // A null entry here is passed straight to setSummary, with no empty-string fallback.
        CharSequence summary = listPreference.getEntry();
        preference.setSummary(summary);

    }
    //endregion

    //region Override Methods
    @Override
    public void onCreatePreferences (Bundle savedInstanceState, String rootKey) {


        setPreferencesFromResource(R.xml.settings_audiosensor, rootKey);

    }

    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        if (mContext == null)
            mContext = getContext();
        // The preferences are loaded only on resume, so UpdateSummary depends on onResume having
        // run; onCreatePreferences only inflates the XML.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        UpdateSummary();
    }


    public AudioSensorFragment() throws GeneralSecurityException, IOException {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change, whatever its key, rewrites all three summaries.
        UpdateSummary();
    }
    //endregion
}
