/*
 * Shows the camera settings screen, greys out options the current camera can't support, and keeps
 * related settings consistent with each other. When the screen is built, a camera manager is
 * picked from stored flags. If it is the Camera2 one, the camera is opened once to read its
 * characteristics into the Is* flags and then closed. UpdateSummary turns those flags and the
 * stored values into visible summaries. onSharedPreferenceChanged applies rules between settings
 * when a value changes, then refreshes the summaries. The IsReferenceChangedUpdating flag stops
 * the listener from running again when these rules write their own changes.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import me.drakeet.support.toast.ToastCompat;

@SuppressWarnings("FieldCanBeLocal")
public final class Camera2PreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Default shared preferences for the context, read in onCreatePreferences and used for all
     * reads and writes here.
     */
    public SharedPreferences mSharedPreferences;

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached; the
     * HDR dialog casts it to Activity before dismissing.
     */
    public Context mContext;

    /**
     * Capability flags filled only when the manager is the Camera2 one; with the Camera1 manager
     * they stay false, so UpdateSummary disables the matching lists.
     */
    public boolean IsDistortion = false;
    public boolean IsEdge = false;
    public boolean IsNoise = false;
    public boolean IsAntibanding = false;
    public boolean IsManual = false;
    public boolean IsFastFPSAllowed = false;

    /**
     * HDR profile button; UpdateSummary writes its summary on every refresh, even below API 33
     * where it is hidden.
     */
    public Preference buttonRes;

    /**
     * Created lazily on the first onCreatePreferences and reused if the preferences are rebuilt.
     */
    public BVRCameraManager mgr = null;

    /**
     * Reentrancy guard: true while this class is writing preferences itself, so the change
     * listener and UpdateSummary return at once instead of reacting to their own writes.
     */
    public boolean IsReferenceChangedUpdating = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the Preferences from the XML file.
        setPreferencesFromResource(R.xml.settings_camera2, rootKey);
        // onCreatePreferences can run before mContext has been assigned, so it falls back to
        // getContext().
        if (mContext == null)
            mContext = getContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (mgr == null) {
            // The Camera2 manager is used only when "chkcamera2" is on and "IsLegacy" is off; any
            // other combination, including both keys missing, gives the Camera1 manager.
            boolean IsLegacy = mSharedPreferences.getBoolean("IsLegacy", false);
            if (mSharedPreferences.getBoolean("chkcamera2", false) && !IsLegacy) {
                mgr = new BVRCamera2APIManager(mContext);
            } else {
                mgr = new BVRCamera1APIManager(mContext);
            }
        }

        if (mgr.IsCamera2) {
            // The camera must be initialised before its characteristics are read, and it is closed
            // again at the end of this block so the settings screen doesn't keep it open.
            mgr.InitCamera();
            IsDistortion = ((BVRCamera2APIManager) mgr).IsDistortionCorrectionSupported();
            BVRCamera2APIManager camera2Mgr = (BVRCamera2APIManager) mgr;

            try {
                // A mode list counts as supported if the key is present at all. If
                // characteristicsCamera2 is null, the resulting NullPointerException is caught and
                // the flag becomes false.
                IsEdge = camera2Mgr.characteristicsCamera2.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES) != null;
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
                IsEdge = false;
            }

            try {
                IsNoise = camera2Mgr.characteristicsCamera2.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES) != null;
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
                IsNoise = false;
            }

            try {
                IsAntibanding = camera2Mgr.characteristicsCamera2.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES) != null;
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
                IsAntibanding = false;
            }

            // For the manual check, null characteristics are tested explicitly instead of being
            // caught.
            CameraCharacteristics characteristics = camera2Mgr.characteristicsCamera2;
            if (characteristics != null) {
                IsManual = BVRCamera2APIManager.CheckIfManualAvailable(characteristics);
            } else {
                IsManual = false;
            }

            characteristics = camera2Mgr.characteristicsCamera2;
            if (characteristics != null) {
                // High-speed frame rates are allowed only when the capability list contains
                // CONSTRAINED_HIGH_SPEED_VIDEO; a null list counts as not allowed.
                int[] capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                IsFastFPSAllowed = capabilities != null && BVRCamera2APIManager.ArrayContains(
                        CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO, capabilities);
            } else {
                IsFastFPSAllowed = false;
            }
            mgr.CloseCamera();
        }

        // Below API 33 the HDR profile button is hidden; from API 33 on, tapping it opens a
        // single-choice dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            buttonRes = findPreference("btnHdr");
            assert buttonRes != null;
            buttonRes.setVisible(false);
        } else {
            buttonRes = findPreference("btnHdr");
            assert buttonRes != null;
            buttonRes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final String[] list = getListPreferenceHdrProfilesValues();
                    MaterialAlertDialogBuilder resBuilder = new MaterialAlertDialogBuilder(getActivity(),
                            R.style.CustomDialogTheme);
                    resBuilder.setTitle("Select HDR Profile");

                    // Labels and keys are parallel arrays, so the index of the chosen item picks
                    // both the text shown and the value stored.
                    final String[] entryValues = getListPreferenceHdrProfiolesKeys();

                    // Finds the index of the stored key. Parsing and then converting back to a
                    // string normalises the text, so a stored "08" matches key "8" at index 2. A
                    // value matching no key, such as the default "0", leaves index 0 ("No HDR")
                    // preselected. A non-numeric value makes parseInt throw here.
                    String pref =
                            mSharedPreferences.getString("listprefHDRProfile", "0");
                    int nId = Integer.parseInt(pref);

                    int counterForIncrement = 0;
                    int res = 0;
                    for (String entryValue : entryValues) {
                        if (String.valueOf(nId).equals(entryValue)) {
                            res = counterForIncrement;
                        }
                        counterForIncrement = counterForIncrement + 1;
                    }
                    resBuilder.setSingleChoiceItems(list, res,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Setting the flag makes the listener and UpdateSummary return
                                    // early while the new key is written, so the button summary is
                                    // set directly on the next lines.
                                    IsReferenceChangedUpdating = true;
                                    String entryValue = entryValues[which];
                                    mSharedPreferences.getString("listprefHDRProfile", "5");
                                    mSharedPreferences.edit()
                                            .putString("listprefHDRProfile", entryValue)
                                            .apply();

                                    buttonRes.setSummary(list[which]);

                                    IsReferenceChangedUpdating = false;
                                    try {
                                        // Dismisses only while the dialog is still showing and its
                                        // activity isn't finishing. Any failure while closing,
                                        // such as mContext not being an Activity, is logged and
                                        // ignored.
                                        if ((mContext != null)
                                                && (dialog != null)
                                                && ((Dialog) dialog).isShowing()
                                                && !((Activity) mContext).isFinishing()) {

                                            dialog.dismiss();
                                        }
                                    }
                                    catch (Exception closeDialogException) {
                                        Log.e("BVRUltimateTAG", closeDialogException.toString());
                                    }
                                }
                            });
                    resBuilder.show();
                    return true;
                }
            });
        }


        UpdateSummary();
    }

    /**
     * Display labels for the HDR profiles, 13 entries paired by index with
     * getListPreferenceHdrProfiolesKeys; the two arrays must keep the same length and order.
     */
    public static String[] getListPreferenceHdrProfilesValues() {
        return new String[]{"No HDR", "HDR 10", "HDR 10 Plus", "HDR 10 Gamma", "HDR 10 Dolby Ref", "HDR 10 Dolby Ref Po", "HDR 10 Dolby OEM", "HDR 10 Dolby OEM Po",
                "HDR 8 Dolby Ref", "HDR 8 Dolby Ref Po", "HDR 8 Dolby OEM", "HDR 8 Dolby OEM Po", "HDR Public"};
    }

    /**
     * Keys stored under "listprefHDRProfile", 13 numeric strings aligned by index with the labels,
     * so for example key "8" maps to "HDR 10 Plus".
     */
    public static String[] getListPreferenceHdrProfiolesKeys() {
        return new String[]{Long.toString(1), Long.toString(4), Long.toString(8), Long.toString(2), Long.toString(16), Long.toString(32), Long.toString(64), Long.toString(128),
                Long.toString(256), Long.toString(512), Long.toString(1024), Long.toString(2048), Long.toString(4096)};
    }
    /**
     * Keeps the host context for toasts, the dialog check and the fallback in onCreatePreferences.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * The listener is active only between onResume and onPause, so changes made while the screen
     * is in the background are not checked against the rules here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * If full automatic mode is stored as on, unchecks its switch. That writes false to the
     * preference, which turns on custom camera values. Callers set IsReferenceChangedUpdating
     * first, so the change event this write causes returns early.
     */
    public void SetAutomatic() {
        boolean IsAutomatic = mSharedPreferences.getBoolean("chkUseFullAutomatic", true);
        if (IsAutomatic) {
            SwitchPreferenceCompat ManualPref = findPreference("chkUseFullAutomatic");
            assert ManualPref != null;
            ManualPref.setChecked(false);
        }
    }

    /**
     * Tells the user that snapshots were turned off because of a high frame rate. On API 25 the
     * ToastCompat wrapper is used with a listener for a bad window token. Any exception, including
     * a null activity after detach, is swallowed.
     */
    public void ToastMe() {
        try {
            if (!getActivity().isFinishing()) {

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    ToastCompat.makeText(mContext, "Disabling snapshotting when using High FPS", Toast.LENGTH_SHORT)
                            .setBadTokenListener(toast -> Log.e("BVRUltimateTAG", "Disabling snapshotting when using High FPS"))
                            .show();
                } else {
                    Toast.makeText(mContext, "Disabling snapshotting when using High FPS", Toast.LENGTH_SHORT)
                            .show();
                }
                Log.e("BVRUltimateTAG", "Disabling snapshotting when using High FPS");
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Rebuilds every summary and enabled state from the stored values and the capability flags; it
     * is called at the end of onCreatePreferences and after each handled change.
     */
    public void UpdateSummary() {
        if (IsReferenceChangedUpdating)
            return;

        ListPreference listPref = findPreference("listFPS");
        assert listPref != null;
        listPref.setVisible(true);

        // getEntry() returns null when the stored value is not among the list's values, so the
        // summary falls back to an empty string.
        CharSequence entry = listPref.getEntry();
        if (entry != null) {
            listPref.setSummary(entry);
        } else {
            listPref.setSummary("");
        }

        ListPreference listFastFPS = findPreference("listFastFPS");
        assert listFastFPS != null;
        // Without constrained high-speed support the fast FPS list is disabled, and its stored
        // entry is never shown.
        if (IsFastFPSAllowed) {
            entry = listFastFPS.getEntry();
            if (entry != null) {
                listFastFPS.setSummary(entry);
            } else {
                listFastFPS.setSummary("");
            }
        } else {
            listFastFPS.setEnabled(false);
            listFastFPS.setSummary("Not Available");
        }

        ListPreference listPrefBitrate = findPreference("listBitrate");
        assert listPrefBitrate != null;
        entry = listPrefBitrate.getEntry();
        if (entry != null) {
            listPrefBitrate.setSummary(entry);
        } else {
            listPrefBitrate.setSummary("");
        }

        ListPreference listPrefRecordingRestartAfterFail = findPreference("listRecordingRestartAfterFail");
        assert listPrefRecordingRestartAfterFail != null;
        entry = listPrefRecordingRestartAfterFail.getEntry();
        if (entry != null) {
            listPrefRecordingRestartAfterFail.setSummary(entry);
        } else {
            listPrefRecordingRestartAfterFail.setSummary("");
        }

        ListPreference listPrefISO = findPreference("listISO");
        assert listPrefISO != null;
        entry = listPrefISO.getEntry();
        if (entry != null) {
            listPrefISO.setSummary(entry);
        } else {
            listPrefISO.setSummary("");
        }

        SwitchPreferenceCompat checkboxChkExtremeNightMode = findPreference("chkExtremeNightMode");
        assert checkboxChkExtremeNightMode != null;
        checkboxChkExtremeNightMode.setVisible(true);
        boolean IsEnabled = mSharedPreferences.getBoolean("chkExtremeNightMode", false);
        checkboxChkExtremeNightMode.setSummary(IsEnabled ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));

        SwitchPreferenceCompat checkboxChkSuperExtremeNightMode = findPreference("chkSuperExtremeNightMode");
        assert checkboxChkSuperExtremeNightMode != null;
        checkboxChkSuperExtremeNightMode.setVisible(true);
        IsEnabled = mSharedPreferences.getBoolean("chkSuperExtremeNightMode", false);
        checkboxChkSuperExtremeNightMode.setSummary(IsEnabled ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));

        SwitchPreferenceCompat checkboxChksnapshot = findPreference("chksnapshot");
        assert checkboxChksnapshot != null;
        checkboxChksnapshot.setVisible(true);
        IsEnabled = mSharedPreferences.getBoolean("chksnapshot", false);
        checkboxChksnapshot.setSummary(IsEnabled ? getResources().getString(R.string.setting_camera2_make_snapshot) : getResources().getString(R.string.setting_camera2_disable_snapshot));


        SwitchPreferenceCompat checkboxChkallowsnapshot = findPreference("chkallowsnapshot");
        assert checkboxChkallowsnapshot != null;
        checkboxChkallowsnapshot.setVisible(true);
        IsEnabled = mSharedPreferences.getBoolean("chkallowsnapshot", false);
        checkboxChkallowsnapshot.setSummary(IsEnabled ? getResources().getString(R.string.general_allow) : getResources().getString(R.string.general_disabled_text));

        SwitchPreferenceCompat checkboxChkVibrateOnImageCapture = findPreference("chkVibrateOnImageCapture");
        assert checkboxChkVibrateOnImageCapture != null;
        IsEnabled = mSharedPreferences.getBoolean("chkVibrateOnImageCapture", false);
        checkboxChkVibrateOnImageCapture.setVisible(true);
        checkboxChkVibrateOnImageCapture.setSummary(IsEnabled ? getResources().getString(R.string.setting_camera2_vibrate) : getResources().getString(R.string.setting_camera2_no_vibration));

        SwitchPreferenceCompat checkboxUseFullAutomatic = findPreference("chkUseFullAutomatic");
        assert checkboxUseFullAutomatic != null;
        IsEnabled = mSharedPreferences.getBoolean("chkUseFullAutomatic", true);
        // The switch stores true for automatic mode, so an unchecked switch is summarised as
        // custom values.
        checkboxUseFullAutomatic.setSummary(!IsEnabled ? "Custom camera values" : "Automatic exposure/modes");


        ListPreference listPrefDistortion = findPreference("listDistortion");
        assert listPrefDistortion != null;
        entry = listPrefDistortion.getEntry();
        if (entry != null) {
            listPrefDistortion.setSummary(entry);
        } else {
            listPrefDistortion.setSummary("");
        }
        // Lack of support overrides the entry summary set just above and disables the list. The
        // same pattern follows for edge, noise and antibanding.
        if (!IsDistortion) {
            listPrefDistortion.setEnabled(false);
            listPrefDistortion.setSummary("Not Available for this camera");
        }

        ListPreference listPrefEdge = findPreference("listEdge");
        assert listPrefEdge != null;
        entry = listPrefEdge.getEntry();
        if (entry != null) {
            listPrefEdge.setSummary(entry);
        } else {
            listPrefEdge.setSummary("");
        }
        if (!IsEdge) {
            listPrefEdge.setEnabled(false);
            listPrefEdge.setSummary("Not Available for this camera");
        }

        // The MediaCodec and Ultra HDR JPEG switches are shown with summaries from API 26 on and
        // hidden below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SwitchPreferenceCompat checkboxBasic = findPreference("pref_test_mediacodec");
            assert checkboxBasic != null;
            IsEnabled = mSharedPreferences.getBoolean("pref_test_mediacodec", false);
            checkboxBasic.setSummary(!IsEnabled ? "Normal" : "Media Codec");

            checkboxBasic = findPreference("pref_hdr_snapshot");
            assert checkboxBasic != null;
            IsEnabled = mSharedPreferences.getBoolean("pref_hdr_snapshot", false);
            checkboxBasic.setSummary(!IsEnabled ? "Regular Jpeg" : "Ultra HDR Jpeg");
        } else {
            SwitchPreferenceCompat checkboxBasic = findPreference("pref_test_mediacodec");
            assert checkboxBasic != null;
            checkboxBasic.setVisible(false);
            checkboxBasic = findPreference("pref_hdr_snapshot");
            assert checkboxBasic != null;
            checkboxBasic.setVisible(false);
        }

        ListPreference listPrefNoise = findPreference("listNoise");
        assert listPrefNoise != null;
        entry = listPrefNoise.getEntry();
        if (entry != null) {
            listPrefNoise.setSummary(entry);
        } else {
            listPrefNoise.setSummary("");
        }

        if (!IsNoise) {
            listPrefNoise.setEnabled(false);
            listPrefNoise.setSummary("Not Available for this camera");
        }


        ListPreference listPrefAntibanding = findPreference("listAntibanding");
        assert listPrefAntibanding != null;
        entry = listPrefAntibanding.getEntry();
        if (entry != null) {
            listPrefAntibanding.setSummary(entry);
        } else {
            listPrefAntibanding.setSummary("");
        }
        if (!IsAntibanding) {
            listPrefAntibanding.setEnabled(false);
            listPrefAntibanding.setSummary("Not Available for this camera");
        }


        SwitchPreferenceCompat Manual = findPreference("chkManual");
        assert Manual != null;
        ListPreference ExposureTime = findPreference("listExposureTime");
        assert ExposureTime != null;
        // Exposure time is tied to manual support: without it, both the manual switch and the
        // exposure list are disabled and marked unavailable.
        if (IsManual) {
            Manual.setEnabled(true);
            IsEnabled = mSharedPreferences.getBoolean("chkManual", false);
            Manual.setSummary(IsEnabled ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));
            entry = ExposureTime.getEntry();
            if (entry != null) {
                ExposureTime.setSummary(entry);
            } else {
                ExposureTime.setSummary("");
            }
        } else {
            Manual.setEnabled(false);
            Manual.setSummary("Not Available");
            ExposureTime.setEnabled(false);
            ExposureTime.setSummary("Not Available");
        }

        final String[] list = getListPreferenceHdrProfilesValues();

        final String[] entryValues = getListPreferenceHdrProfiolesKeys();

        // Repeats the dialog's lookup with default "1", which matches key "1" at index 0, so both
        // paths show "No HDR" when nothing is stored.
        String pref =
                mSharedPreferences.getString("listprefHDRProfile", "1");
        int nId = Integer.parseInt(pref);

        int counterForIncrement = 0;
        int res = 0;
        for (String entryValue : entryValues) {
            if (String.valueOf(nId).equals(entryValue)) {
                res = counterForIncrement;
            }
            counterForIncrement = counterForIncrement + 1;
        }

        buttonRes.setSummary(list[res]);
    }

    /**
     * Applies the rules between settings after a change, then refreshes the summaries. Each branch
     * sets IsReferenceChangedUpdating while it changes other preferences, so their change events
     * are ignored. Keys that match no branch only trigger UpdateSummary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String Key) {
        // The early return also covers changes made by the HDR dialog and the branches below.
        if (IsReferenceChangedUpdating) {
            return;
        }
        // Values are read from the application's default preferences, not from the prefs argument.
        SharedPreferences settings = androidx.preference.PreferenceManager.getDefaultSharedPreferences(BVRApplication.context);

        // The two night modes exclude each other: turning one on unchecks the other, and either
        // change also turns off full automatic mode.
        if (Key.toString().equals("chkExtremeNightMode")) {
            IsReferenceChangedUpdating = true;
            boolean IsEnabled = settings.getBoolean("chkExtremeNightMode", false);
            if (IsEnabled) {
                SwitchPreferenceCompat ManualPref = findPreference("chkSuperExtremeNightMode");
                assert ManualPref != null;
                if (ManualPref.isChecked()) {
                    ManualPref.setChecked(false);
                }
            }
            SetAutomatic();
            IsReferenceChangedUpdating = false;
        } else if (Key.equals("chkSuperExtremeNightMode")) {
            IsReferenceChangedUpdating = true;
            boolean IsEnabled = settings.getBoolean("chkSuperExtremeNightMode", false);
            if (IsEnabled) {
                SwitchPreferenceCompat ManualPref = findPreference("chkExtremeNightMode");
                assert ManualPref != null;
                if (ManualPref.isChecked()) {
                    ManualPref.setChecked(false);
                }
            }
            SetAutomatic();
            IsReferenceChangedUpdating = false;
        } else if (Key.equals("chkManual")) {
            IsReferenceChangedUpdating = true;
            boolean IsEnabled = settings.getBoolean("chkManual", false);
            if (IsEnabled) {
                SetAutomatic();
            }
            IsReferenceChangedUpdating = false;
        } else if (Key.equals("listFPS")) {
            IsReferenceChangedUpdating = true;
            final ListPreference listPref = findPreference("listFPS");
            assert listPref != null;
            String value = listPref.getValue();
            try {
                ListPreference listPrefFastFPS = findPreference("listFastFPS");
                assert listPrefFastFPS != null;
                listPrefFastFPS.setValueIndex(0);
                int frameRate = Integer.parseInt(value);

                if (frameRate != 30) {
                    SetAutomatic();
                }
                if (frameRate > 30) {
                    SwitchPreferenceCompat ManualPref = findPreference("chkallowsnapshot");
                    assert ManualPref != null;
                    if (ManualPref.isChecked()) {
                        ManualPref.setChecked(false);
                        ToastMe();
                    }
                }
            } catch (Exception ignore) {
                Log.e("BVRUltimateTAG", ignore.toString());
            }

            IsReferenceChangedUpdating = false;
        } else if (Key.equals("listFastFPS")) {
            IsReferenceChangedUpdating = true;
            final ListPreference listPref = findPreference("listFastFPS");
            assert listPref != null;
            String value = listPref.getValue();

            try {
                int frameRate = Integer.parseInt(value);
                if (frameRate > 0) {
                    SwitchPreferenceCompat ManualPref = findPreference("chkallowsnapshot");
                    assert ManualPref != null;
                    ListPreference listPrefFastFPS = findPreference("listFPS");
                    assert listPrefFastFPS != null;
                    listPrefFastFPS.setValueIndex(0);
                    if (ManualPref.isChecked()) {
                        ManualPref.setChecked(false);
                        ToastMe();
                    }
                    SetAutomatic();
                }
            } catch (Exception ignore) {
                Log.e("BVRUltimateTAG", ignore.toString());
            }

            IsReferenceChangedUpdating = false;
        }
        // Runs after the guard has been cleared, so the summaries are refreshed once for the outer
        // change, including what its branch changed.
        UpdateSummary();
    }
}
