/*
 * Settings screen for snapshot options. It inflates the snapshot preference XML, and on each
 * resume picks a camera manager (Camera2 or Camera1 API) from stored flags, fills the two
 * picture-resolution lists from that manager's profiles, and refreshes every summary. Resolution
 * choices are stored per camera and API: a change to either list is copied into a key the manager
 * builds, and UpdateSummary reads that key back to set the list's value. The change listener is
 * only registered between onResume and onPause, and onResume creates mgr before registering, so
 * callbacks always find mgr set.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.Camera.CameraPictureQualityItem;
import com.selvitro.backgroundcapturecamera.R;

public final class SnapshotPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onAttach and cleared in onDetach; onResume falls back to getContext() if it is still
     * null.
     */
    public Context mContext;
    public SharedPreferences mSharedPreferences;
    /**
     * Created lazily by CheckAndInitBVRCamera and never reset, so a later change to "chkcamera2"
     * or "IsLegacy" does not switch the API for this fragment instance.
     */
    public BVRCameraManager mgr = null;

    /**
     * Needs mSharedPreferences and mContext, which onResume sets first. Camera2 is chosen only
     * when "chkcamera2" is true and "IsLegacy" is false; for example chkcamera2=true with
     * IsLegacy=true gives the Camera1 manager. Once mgr exists, further calls do nothing.
     */
    public void CheckAndInitBVRCamera() {
        if (mgr == null) {
            boolean isLegacy = mSharedPreferences.getBoolean("IsLegacy", false);
            if (mSharedPreferences.getBoolean("chkcamera2", false) && !isLegacy) {
                mgr = new BVRCamera2APIManager(mContext);
            } else {
                mgr = new BVRCamera1APIManager(mContext);
            }
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_snapshot, rootKey);
    }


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

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so preference changes are ignored while the
        // screen is not in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (mContext == null) mContext = getContext();
        // Must be read before CheckAndInitBVRCamera, which reads the API flags from this object.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        CameraPictureQualityItem[] profiles;

        CheckAndInitBVRCamera();
        mgr.ReloadCameraFirstTime(false);

        ListPreference pg = findPreference("listprefPictureResolutions");
        // Repeated call is a no-op here because mgr was created above.
        CheckAndInitBVRCamera();
        profiles = mgr.GetPictureProfilesForCurrent();
        // With no cached profiles, the camera is opened just long enough to load the resolutions
        // and closed again. If the result is still null, the list keeps whatever entries the XML
        // gave it.
        if (profiles == null) {
            mgr.InitCamera();
            mgr.ReloadPictureResolutionForCamera();
            profiles = mgr.GetPictureProfilesForCurrent();
            mgr.CloseCamera();
        }

        if (profiles != null) {
            CharSequence[] keys = mgr.GetPictureProfilesKeysFromQualityList(profiles);

            CharSequence[] values = mgr.GetPictureProfilesValuesFromQualityList(profiles);
            // The shown labels come from the "values" array and the stored entry values from the
            // "keys" array, so the preference's stored value is a profile key.
            pg.setEntries(values);
            pg.setEntryValues(keys);
            pg.setDefaultValue("5");

        }

        // Same lookup as above, but for the resolutions offered during motion detection.
        ListPreference pgmd = findPreference("listprefPictureMotionResolutions");
        CheckAndInitBVRCamera();
        profiles = mgr.GetPictureMotionProfilesForCurrent();
        if (profiles == null) {
            mgr.InitCamera();
            mgr.ReloadPictureResolutionForCameraMotionDetection();
            profiles = mgr.GetPictureMotionProfilesForCurrent();
            mgr.CloseCamera();
        }

        if (profiles != null) {
            CharSequence[] keysmd = mgr.GetPictureProfilesKeysFromQualityList(profiles);

            CharSequence[] valuesmd = mgr.GetPictureProfilesValuesFromQualityList(profiles);
            pgmd.setEntries(valuesmd);
            pgmd.setEntryValues(keysmd);
            pgmd.setDefaultValue("5");

        }


        // Runs after the lists are filled so getEntry() can resolve the stored keys to labels.
        UpdateSummary();

    }

    /**
     * Each list's summary becomes its current entry label, and each switch's summary comes from
     * its stored boolean. If a list's value matches none of its entry values, getEntry() returns
     * null and the summary is cleared.
     */
    public void UpdateSummary() {
        ListPreference burstPreference = findPreference("listprefBurst");
        burstPreference.setVisible(true);
        burstPreference.setSummary(burstPreference.getEntry());

        ListPreference continurPreference = findPreference("listContinuSnapshot");
        continurPreference.setVisible(true);
        continurPreference.setSummary(continurPreference.getEntry());

        ListPreference pictureResolutionPreference = findPreference("listprefPictureResolutions");
        // The resolution list shows the choice saved for the current camera and API, read from the
        // per-camera key with "5" as the default, rather than the list's own shared key.
        String selectedKey = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureListKey");
        pictureResolutionPreference.setValue(mSharedPreferences.getString(selectedKey, "5"));
        pictureResolutionPreference.setSummary(pictureResolutionPreference.getEntry());

        ListPreference pictureMotionResolutionPreference = findPreference("listprefPictureMotionResolutions");
        String selectedMotionKey = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureMotionListKey");
        pictureMotionResolutionPreference.setValue(mSharedPreferences.getString(selectedMotionKey, "5"));
        pictureMotionResolutionPreference.setSummary(pictureMotionResolutionPreference.getEntry());

        SwitchPreferenceCompat chktestmotionautoselectres = findPreference("chktestmotionautoselectres");
        // Summary defaults mirror these getBoolean defaults: false for auto-select here, true for
        // the three OCR switches below.
        boolean isautoselectres = mSharedPreferences.getBoolean("chktestmotionautoselectres", false);
        chktestmotionautoselectres.setSummary(isautoselectres ? "Auto select resolution(like before)" : getResources().getString(R.string.general_disabled_text));

        SwitchPreferenceCompat chkocrTTS = findPreference("chkocrTTS");
        boolean chkocrttsV = mSharedPreferences.getBoolean("chkocrTTS", true);
        chkocrTTS.setSummary(chkocrttsV ? "read out loud" : "silent");

        SwitchPreferenceCompat chkocrrAlsoDocs = findPreference("chkoOcrAlsoDocs");
        boolean chkocrrAlsoDocsV = mSharedPreferences.getBoolean("chkoOcrAlsoDocs", true);
        chkocrrAlsoDocs.setSummary(chkocrrAlsoDocsV ? "save all docs" : "do not save");

        ListPreference motokPlayPreference = findPreference("listprefOcrPlayOptions");
        motokPlayPreference.setVisible(true);
        motokPlayPreference.setSummary(motokPlayPreference.getEntry());

        ListPreference motokVviceoPreference = findPreference("listprefOcrVoiceOptions");
        motokVviceoPreference.setVisible(true);
        motokVviceoPreference.setSummary(motokVviceoPreference.getEntry());


        SwitchPreferenceCompat chkoOcrSave = findPreference("chkoOcrAlsoSave");
        boolean chkoOcrSaveV = mSharedPreferences.getBoolean("chkoOcrAlsoSave", true);
        chkoOcrSave.setSummary(chkoOcrSaveV ? "save all images" : "do not save");

        ListPreference jpegQualityPreference = findPreference("listprefJpegQuality");
        jpegQualityPreference.setVisible(true);
        jpegQualityPreference.setSummary(jpegQualityPreference.getEntry());


        ListPreference imageTypePreference = findPreference("listImageType");
        imageTypePreference.setVisible(true);
        imageTypePreference.setSummary(imageTypePreference.getEntry());

        ListPreference hdrTypePreference = findPreference("listHDRType");
        hdrTypePreference.setVisible(true);
        hdrTypePreference.setSummary(hdrTypePreference.getEntry());

        ListPreference hdrCountPreference = findPreference("listHDRImageCount");
        hdrCountPreference.setVisible(true);
        hdrCountPreference.setSummary(hdrCountPreference.getEntry());

    }

    /**
     * Any change refreshes all summaries. A change to either resolution list is also copied into
     * the per-camera key, so switching camera or API later restores that camera's own choice in
     * UpdateSummary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.toString().equals("listprefPictureResolutions")) {
            ListPreference lp = findPreference("listprefPictureResolutions");
            // By the time the listener fires the ListPreference already holds the new value, so it
            // is read from the preference.
            String valueSelected = lp.getValue();
            String selectedKey = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureListKey");
            mSharedPreferences.edit().putString(selectedKey, valueSelected).apply();
        } else if (key.equals("listprefPictureMotionResolutions")) {
            ListPreference lp = findPreference("listprefPictureMotionResolutions");
            String valueSelected = lp.getValue();
            String selectedKey = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureMotionListKey");
            mSharedPreferences.edit().putString(selectedKey, valueSelected).apply();
        }
        UpdateSummary();
    }

}
