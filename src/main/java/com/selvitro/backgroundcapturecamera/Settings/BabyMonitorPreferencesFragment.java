/*
 * Shows the baby monitor settings screen from an XML resource and writes a summary under each
 * switch and list that reflects its stored value in the default shared preferences. Summaries are
 * filled when the preferences are created, then refreshed on every preference change while the
 * fragment is resumed, because the change listener is registered in onResume and removed in
 * onPause. Creation also builds Google sign-in options asking for Drive file scope and email, and
 * keeps the last signed-in account in a field. The context is captured on attach and cleared on
 * detach.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.Constants.AdsStatus;
import com.selvitro.backgroundcapturecamera.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * I am a fragment of Baby Monitor Settings
 */
public final class BabyMonitorPreferencesFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences, reloaded on every summary refresh.
     */
    public SharedPreferences mSharedPreferences;
    public Context mContext;
    /**
     * Null when no account has signed in on this device.
     */
    public GoogleSignInAccount account = null;
    public BabyMonitorPreferencesFragment() throws GeneralSecurityException, IOException {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so preference lookups have a context before the fragment's own context is used.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_baby_monitor, rootKey);

        // Fallback so the preference manager lookup below always gets a context.
        if (mContext == null)
            mContext = getContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);

        boolean is_SUB_Version = mSharedPreferences.getBoolean("Is_ExSUB", false) || mSharedPreferences.getBoolean("Is_ExPrime", false);
        AdsStatus adsStatus = AdsStatus.Test;

        updateSummary();

        // Options request the Drive per-file scope and the user's email on top of the default
        // sign-in.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .requestEmail()
                        .build();
        GoogleSignIn.getClient(mContext, signInOptions);

        // Returns null when no user is signed in, so the account stays null.
        account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account != null) {
            account.getEmail();
            account.getEmail();
        }
        updateSummary();

        updateSummary();

    }


    /**
     * Updates the summaries for all preferences
     */
    public final void updateSummary() {
        // Each key below must exist in the inflated XML, since findPreference returns null for an
        // unknown key and the following setSummary call would then throw.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        AdsStatus adsStatus = AdsStatus.Test;

        SwitchPreferenceCompat chkbox = findPreference("chkConfig");
        // Stored true gives "Parents Viewer"; false or unset gives "Baby Camera".
        chkbox.setSummary(mSharedPreferences.getBoolean("chkConfig", false) ? "Parents Viewer" : "Baby Camera");

        SwitchPreferenceCompat chkboxImages = findPreference("chkBabySendImages");
        // Image and audio streaming default to on, so an unset key shows the streaming text rather
        // than the disabled string.
        chkboxImages.setSummary(mSharedPreferences.getBoolean("chkBabySendImages", true) ? "Stream video" : getString(R.string.general_disabled_text));

        SwitchPreferenceCompat chkboxAudio = findPreference("chkBabySendAudio");
        chkboxAudio.setSummary(mSharedPreferences.getBoolean("chkBabySendAudio", true) ? "Stream audio" : getString(R.string.general_disabled_text));

        SwitchPreferenceCompat chkboxWebRTCEnabled = findPreference("chkWebRTCEnabled");
        chkboxWebRTCEnabled.setSummary(mSharedPreferences.getBoolean("chkWebRTCEnabled", false) ? "Enabled" : getString(R.string.general_disabled_text));

        SwitchPreferenceCompat chkboxWebRTCDirectStream = findPreference("chkWebRTCDirectStream");
        chkboxWebRTCDirectStream.setSummary(mSharedPreferences.getBoolean("chkWebRTCDirectStream", true) ? "Streaming" : "Semi streaming");

        ListPreference listPreference = findPreference("listbabypreviewsize");
        // getEntry is the display label matching the stored value, and is null when that value
        // matches no entry.
        CharSequence selectedPrefText = listPreference.getEntry();
        if (selectedPrefText != null)
            listPreference.setSummary(selectedPrefText);
        else
            listPreference.setSummary("");

        SwitchPreferenceCompat chkboxWebRTCBvrProCom = findPreference("chkForceWebRTCBvrProSite2");
        // Defaults to true, so an unset key shows the first site.
        chkboxWebRTCBvrProCom.setSummary(mSharedPreferences.getBoolean("chkForceWebRTCBvrProSite2", true) ? "primary-site.example" : "vendor-site.example/stream");

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored; any change refreshes every summary.
        updateSummary();
    }

    @Override
    public void onResume() {
        // Pairs with onPause so summaries update only while the screen is visible.
        super.onResume();
        // Register the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
    }
}
