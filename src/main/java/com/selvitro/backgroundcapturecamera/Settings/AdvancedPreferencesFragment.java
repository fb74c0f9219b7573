/*
 * Settings screen for advanced recording options that shows each stored choice as the summary of
 * its preference and keeps the preview switch matched to the overlay permission.
 * onCreatePreferences loads the XML and the default preferences and fills the summaries. onResume
 * and onPause register and unregister the change listener, so that any stored change refreshes all
 * summaries. onActivityResult syncs the preview switch when a result with request code 341
 * returns.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.selvitro.backgroundcapturecamera.R;

public final class AdvancedPreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    //region Members
    public SharedPreferences mSharedPreferences;
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences falls back to getContext() when
     * it is still null.
     */
    public Context mContext;
    //endregion

    //region Methods

    public void UpdateSummary() {

        // Refreshes every summary on each call, not just the changed key. It reads
        // mSharedPreferences, so it must not run before onCreatePreferences has loaded it.
        Preference preference;

        preference = findPreference("txtextention");
        ((EditTextPreference)preference).setVisible(true);

        ListPreference listPreference;
        listPreference = findPreference("listAudioBitrate");
        listPreference.setVisible(true);
        // The audio bitrate list falls back to an empty summary when no entry matches the stored
        // value; the other lists pass a null entry straight to setSummary.
        CharSequence summary = listPreference.getEntry();
        if (summary != null) {
            listPreference.setSummary(summary);
        } else {
            listPreference.setSummary("");
        }


        listPreference = findPreference("listprefAudio");
        listPreference.setVisible(true);
        summary = listPreference.getEntry();
        listPreference.setSummary(summary);

        listPreference = findPreference("listprefvideocodec");
        listPreference.setVisible(true);
        summary =
                listPreference.getEntry();
        listPreference.setSummary(summary);

        listPreference = findPreference("listprefaudiocodec");
        listPreference.setVisible(true);
        summary = listPreference.getEntry();
        listPreference.setSummary(summary);


        preference = findPreference("chknoaudio");
        // Switch summaries come from string resources chosen by the stored boolean, and each key
        // defaults to false when it was never written.
        boolean checked = mSharedPreferences.getBoolean("chknoaudio", false);
        preference.setVisible(true);
        if (checked)
            preference.setSummary(getResources().getString(R.string.settings_advanced_recording_no_audio));
        else preference.setSummary(getResources().getString(R.string.settings_advanced_recording_record_audio));

        preference = findPreference("checkBoxIsStabilizationEnabled");
        checked = mSharedPreferences.getBoolean("checkBoxIsStabilizationEnabled", false);
        preference.setVisible(true);
        if (checked)
            preference.setSummary(getResources().getString(R.string.general_enabled_text));
        else
            preference.setSummary(getResources().getString(R.string.general_disabled_text));

        listPreference = findPreference("preference_record_audio_channels");
        listPreference.setVisible(true);
        summary = listPreference.getEntry();
        listPreference.setSummary(summary);

        preference = findPreference("chknoisereduction");
        // The boxed Boolean is unboxed in the if below; getBoolean returns a primitive, so the
        // value is never null.
        Boolean isNoiseReduction = mSharedPreferences.getBoolean("chknoisereduction", false);
        preference.setVisible(true);
        if (isNoiseReduction)
            preference.setSummary(getResources().getString(R.string.settings_noise_reduction));
        else
            preference.setSummary(getResources().getString(R.string.general_disabled_text));

    }
    //endregion//

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For request code 341, RESULT_OK first turns the switch on. On Android 6.0 and later, the
        // switch is then set again from canDrawOverlays, so the actual permission decides; below
        // 6.0 only the RESULT_OK branch applies. For example, RESULT_OK with the overlay
        // permission still denied on Android 8 leaves the switch off.
        if (requestCode == 341) {
            if (resultCode == Activity.RESULT_OK) {
                ((SwitchPreferenceCompat)findPreference("chkPreview")).setChecked(true);
            }
            // Sync the switch with the overlay permission
            TwoStatePreference switchPreference = findPreference("chkPreview");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getContext())) {
                    switchPreference.setChecked(true);
                } else {
                    switchPreference.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreatePreferences (Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.settings_advance, rootKey);

        if (mContext == null)
            mContext = getContext();
        // Loaded here because UpdateSummary, called at the end of this method, reads it; this is
        // the only place in the class that sets it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        SwitchPreferenceCompat switchPreferenceCompat;
        switchPreferenceCompat = findPreference("checkBoxIsStabilizationEnabled");
        switchPreferenceCompat.setVisible(true);

        // UpdateSummary below writes this preference's summary again with the general enabled or
        // disabled text, so that text is what the screen ends up showing.
        boolean checkboxState = mSharedPreferences.getBoolean("checkBoxIsStabilizationEnabled", false);
        if (checkboxState)
            switchPreferenceCompat.setSummary(getResources().getString(R.string.preview_on_screen_enabled_text));
        else
            switchPreferenceCompat.setSummary(getResources().getString(R.string.general_disabled_text));

        UpdateSummary();
    }



    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so change events reach this fragment only
        // while it is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change refreshes all summaries, including keys that this screen does not show.
        UpdateSummary();
    }
}
