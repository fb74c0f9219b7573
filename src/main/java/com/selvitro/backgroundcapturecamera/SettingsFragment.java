/*
 * Settings screen for a camera app. It fills the camera, resolution and physical-camera lists from
 * a camera manager (mgr), which is built from the stored "chkcamera2" choice. It also keeps
 * preference summaries in step with stored values and turns each user change into derived
 * preference writes. onResume registers the change listener, prepares mgr and runs
 * InitWithPermission, which either requests permissions through EasyPermissions or fills the
 * lists. Every change then flows through onSharedPreferenceChanged, which ends in updateSummary.
 * mgr, mContext and mSharedPreferences are recreated lazily after they are cleared, and the
 * IsReferenceChangedUpdating flag mutes change handling while the class writes preferences itself.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.Camera.CameraItem;
import com.selvitro.backgroundcapturecamera.Camera.CameraQualityItem;
import com.selvitro.backgroundcapturecamera.PermissionsProj.ScreenSlidePagerActivity;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.drakeet.support.toast.BadTokenListener;
import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Handles three kinds of callback: preference changes (registered only between onResume and
 * onPause), nested preference screens (shown in this same fragment), and EasyPermissions results,
 * which are fed in by onRequestPermissionsResult.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Set by setListPreferencePhsycalCameraList when the selected camera is a logical multi-camera
     * that exposes physical ids. updateSummary shows the physical-camera list only when this is
     * true and mgr uses Camera2.
     */
    public boolean IsPhysicalAvailable = false;
    /**
     * Created by checkAndInitBVRCamera only when null. It is set back to null in onPause,
     * onDestroyView, SetDefaultValues and on a camera change, so the next use rebuilds it from the
     * current "chkcamera2" value.
     */
    public BVRCameraManager mgr = null;

    /**
     * Numeric id of the selected camera, parsed from the "listprefCamera" string in updateSummary
     * and in the camera-change branch, then passed to GetSelfieCameraId.
     */
    public int camID = 0;
    /**
     * While true, onSharedPreferenceChanged and updateSummary return at once. This keeps the
     * setValue, setChecked and editor commits made by this class from re-entering change handling.
     * Each block that sets it resets it to false, including the exception path of the camera
     * branch.
     */
    public boolean IsReferenceChangedUpdating = false;
    /**
     * Copy of the stored "IsLegacy" value, read after CheckIfLegacy runs. When true, updateSummary
     * hides the Camera2 option.
     */
    public boolean IsLegacy = false;

    /**
     * Breaks the loop between InitWithPermission and SetDefaultValues, each of which can call the
     * other. While it is true, a null camera list does not start a second reset.
     */
    private boolean mResettingFromInit = false;


    /**
     * Set in onAttach and cleared in onDetach and onDestroyView. Methods that find it null fall
     * back to getContext() and then to BVRApplication.context.
     */
    public Context mContext;

    /**
     * Default shared preferences. They are loaded lazily when null and reassigned on every
     * updateSummary and SetDefaultValues.
     */
    public SharedPreferences mSharedPreferences;

    /**
     * Read only in updateSummary. Any value other than AdsFree or Test, including null, shows the
     * storage options as premium-only.
     */
    public Constants.AdsStatus mAdsStatus;

    /**
     * Switched on in onResume, so the debug logging guarded by this flag runs from the first
     * resume onward.
     */
    public Boolean IsDebug = false;

    /**
     * EasyPermissions calls this method again once every permission requested with code 2101 is
     * granted. With the permissions held, it fills the camera, resolution and physical-camera
     * lists and wires three buttons, then refreshes the summaries. Without them, it only asks for
     * them.
     */
    @AfterPermissionGranted(2101)
    private void InitWithPermission() {

        // The context comes from onAttach when possible, then from the fragment, then from the
        // application-wide context, so the permission check has a context even while detached.
        if (null == mContext) {
            mContext = getContext();
        }
        if (null == mContext) {
            mContext = BVRApplication.context;
        }

        String[] perms;
        perms = PermissionsUtil.GetPermissionStringsSettings(mContext);

        // IsReferenceChangedUpdating stays true for the whole list setup, so filling lists and
        // entries does not fire change handling.
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            // Already have permission, do the thing
            IsReferenceChangedUpdating = true;

            if (null == mContext) {
                mContext = getContext();
            }
            if (null == mSharedPreferences) {
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            }

            BVRCameraManager.CheckIfLegacy(mContext);
            IsLegacy = mSharedPreferences.getBoolean("IsLegacy", false);
            checkIsFirstTimeLoaded();

            // Any exception here, such as a missing ListPreference, is logged and the rest of the
            // method still runs.
            try {
                ListPreference lp = findPreference("listprefCamera");
                checkAndInitBVRCamera();
                CameraItem[] cl;
                cl = mgr.GetCameraList();
                // A null camera list resets every preference to defaults and then reads the list
                // again, unless such a reset is already running.
                if (cl == null && !mResettingFromInit) {
                    toastMe("References error - Reseting to defaults");
                    mResettingFromInit = true;
                    // The finally block clears the recursion guard even when the reset throws, so
                    // a later null list can start a new reset.
                    try {
                        SetDefaultValues();
                    } finally {
                        mResettingFromInit = false;
                    }
                    cl = mgr.GetCameraList();
                }

                // Keys become the stored entry values of "listprefCamera"; values are the labels
                // shown to the user.
                CharSequence keys[] = mgr.GetCameraIdsKeysFromList(cl);
                CharSequence values[] = mgr.GetCameraValuesFromList(cl);

                lp.setEntries(values);
                lp.setDefaultValue("0");
                lp.setEntryValues(keys);
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }

            // Both helpers use the mgr built above. Passing true makes the physical-camera helper
            // open and close the camera itself.
            setListPreferenceResolutions();
            setListPreferencePhsycalCameraList(true);

            // The three buttons get their click listeners only on this path, that is, once the
            // permissions are held.
            Preference buttonRefolder = findPreference("application_reselectdirectory");
            buttonRefolder.setOnPreferenceClickListener(newApplicationDirPreferenceClick);

            Preference buttonPermission = findPreference("permission_wiazrd");
            buttonPermission.setOnPreferenceClickListener(newPermissionWizardPreferenceClick);

            Preference buttonResetValues = findPreference("btnReset");
            buttonResetValues.setOnPreferenceClickListener(newResetPreferenceClick);

            // Cleared before calling updateSummary, which would otherwise return at once.
            IsReferenceChangedUpdating = false;
            updateSummary();
        } else {
            // The rationale shows when the system requires it. The grant result arrives through
            // onRequestPermissionsResult, and the caller's IsReferenceChangedUpdating value is
            // left as it was.
            EasyPermissions.requestPermissions(this, "Camera Permission required to check for the available Resolutions", 2101, perms);
        }
    }

    /**
     * Builds mgr only when it is null. It makes a Camera2 manager when "chkcamera2" is true, and a
     * Camera1 manager otherwise, including when the key is missing, as after a reset. An existing
     * manager is kept even if "chkcamera2" changed, which is why callers set mgr to null first.
     */
    private void checkAndInitBVRCamera() {
        if (null == mgr) {
            if (null == mContext) {
                mContext = getContext();
            }
            if (null == mSharedPreferences) {
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            boolean Legacy = mSharedPreferences.getBoolean("IsLegacy", false);
            boolean IsCamera2Checked = mSharedPreferences.getBoolean("chkcamera2", false);
            if (IsCamera2Checked) {
                mgr = new BVRCamera2APIManager(mContext);
            } else {
                mgr = new BVRCamera1APIManager(mContext);
            }
        }
    }

    /**
     * Makes sure mContext and mgr exist, then runs CheckIfLegacy and ReloadCameraFirstTime(false)
     * on the manager. Called from onResume, InitWithPermission and SetDefaultValues.
     */
    private void checkIsFirstTimeLoaded() {
        if (null == mContext) {
            mContext = getContext();
        }
        BVRCameraManager.CheckIfLegacy(mContext);
        checkAndInitBVRCamera();
        mgr.ReloadCameraFirstTime(false);
    }

    /**
     * Opens the system directory picker with persistable read and write grants. The result arrives
     * in onActivityResult under request code 42, the same code the directory button uses.
     */
    private void selectExternalActivity() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (IsDebug)
                Log.e("BccTAG", "Requested SELECT_DIR_REQUEST_CODE from fragment");

            startActivityForResult(intent, 42);
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * Wipes every preference, keeping PermissionGranted and IsWizardCalledEver when they were
     * true, and writes default values. It then selects the first selfie camera, sets the matching
     * orientation and runs InitWithPermission to refill the lists. Called by the reset button and
     * by InitWithPermission when the camera list is null.
     */
    private void SetDefaultValues() {
        // Held true so the switch and list changes below do not reach the change handler or
        // updateSummary.
        IsReferenceChangedUpdating = true;

        if (IsDebug) {
            Log.e("BccTAG", "Pref::SetDefaultValues");
        }

        if (null == mContext) {
            mContext = getContext();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        SharedPreferences values = mSharedPreferences;
        SharedPreferences.Editor editor = values.edit();

        // Read before the clear, because the clear drops them.
        boolean PermissionGranted = mSharedPreferences.getBoolean("PermissionGranted", false);
        boolean IsWizardCalledEver = mSharedPreferences.getBoolean("IsWizardCalledEver", false);

        // commit() writes synchronously, so the clear is stored before the defaults are put
        // through a fresh editor.
        editor.clear().commit();

        editor = mSharedPreferences.edit();

        if (PermissionGranted) {
            editor.putBoolean("PermissionGranted", true);
        }
        if (IsWizardCalledEver) {
            editor.putBoolean("IsWizardCalledEver", true);
        }
        editor.putBoolean("IsExternalSDSelectExplained", true);
        editor.putInt("clockMin", 0);
        editor.putInt("clockHour", 0);
        editor.putInt("clockDuration", 0);
        editor.putInt("PreviewLocationX", 100);
        editor.putInt("PreviewLocationY", 100);
        editor.putInt("PreviewLocationHeight", 600);
        editor.putInt("PreviewLocationWidth", 500);
        // These Reloaded flags are set to false and committed before checkIsFirstTimeLoaded runs
        // below.
        editor.putBoolean("ReloadedResolutions4", false);
        editor.putBoolean("ReloadedCameraListMultiCamera3", false);
        editor.putBoolean("ReloadedCameraListMultiCamera3Picture", false);
        editor.putBoolean("ReloadedCameraListMultiCamera3PictureMotion", false);
        editor.putBoolean("ReloadedExposureCompensation4", false);

        editor.commit();

        BVRCameraManager.CheckIfLegacy(mContext);
        checkAndInitBVRCamera();

        checkIsFirstTimeLoaded();

        // A new editor gathers the second group of defaults; they are written by the commit
        // further down.
        editor = mSharedPreferences.edit();

        editor.putInt("GridVideoSpanCount", 2);
        editor.putInt("GridImageSpanCount", 3);

        editor.putString(getString(R.string.lockString), "");

        editor.putInt("ZoomPreview", 1);
        editor.putInt("ZoomPreviewMax", 8);
        editor.putFloat("ZoomPreviewOpticalMax", 1);
        editor.putFloat("ZoomPreviewOpticalMin", 1);
        editor.putFloat("ZoomPreviewOptical", 1);
        editor.putString("ColorEffect", "");
        editor.putString("settings_motion_algorithm", "0");
        editor.putString("SceneMode", "");

        // setChecked also persists each switch's value. The change handler ignores these writes
        // because of the guard flag.
        SwitchPreferenceCompat chkResetAllWarning = findPreference("chkReset");
        if (null != chkResetAllWarning) {
            chkResetAllWarning.setChecked(false);
        }

        SwitchPreferenceCompat chkTestUseMediaStoreForRecycleBinCache = findPreference("pref_test_android11_recycle_bin");
        if (null != chkTestUseMediaStoreForRecycleBinCache) {
            chkTestUseMediaStoreForRecycleBinCache.setChecked(true);
        }

        SwitchPreferenceCompat chkboxSaveOnExternal = findPreference("checkBoxSaveOnExternal");
        if (null != chkboxSaveOnExternal) {
            chkboxSaveOnExternal.setChecked(false);
        }

        // The language list is forced to "en" and applied to resources without the reopen toast.
        ListPreference lp = findPreference("listprefLanguages");
        lp.setValue("en");
        SetLanguage("en", false);

        editor.commit();
        toastMe(getResources().getString(R.string.preference_values_defaulted));

        // The id is stored as a string because ListPreference values are strings.
        int CameraId = mgr.GetFirstSelfieCamera(false);

        String strCameraSelfie = String.valueOf(CameraId);
        mSharedPreferences.edit().putString("listprefCamera", strCameraSelfie).commit();
        if (IsDebug) {
            Log.e("BccTAG", "ListPrefCmaerra:" + mSharedPreferences.getString("listprefCamera", "null"));
        }

        // Dropping the manager makes checkAndInitBVRCamera build a new one. Since "chkcamera2" was
        // cleared, it is the Camera1 manager. A back camera gets orientation "90" and a front
        // camera "270".
        mgr = null;
        checkAndInitBVRCamera();
        boolean frontCamera = mgr.GetSelfieCameraId(CameraId);
        if (!frontCamera) {
            mSharedPreferences.edit().putString("listprefOrientation", "90").commit();
        } else {
            mSharedPreferences.edit().putString("listprefOrientation", "270").commit();
        }

        IsReferenceChangedUpdating = false;
        // The list entries are refilled through InitWithPermission, which itself calls
        // SetDefaultValues when the camera list comes back null and no such reset is running.
        InitWithPermission();
    }

    /**
     * The reset button runs the full default reset. Its visibility follows the "chkReset" switch
     * in updateSummary.
     */
    Preference.OnPreferenceClickListener newResetPreferenceClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (IsDebug) {
                Log.e("BccTAG", "button RESET pressed");
            }
            SetDefaultValues();

            return true;
        }
    };

    /**
     * Starts the permission wizard activity under request code 1244. onActivityResult only logs
     * that result, and the lists reload in the next onResume. A missing activity throws, and the
     * exception is logged.
     */
    Preference.OnPreferenceClickListener newPermissionWizardPreferenceClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                Intent i = new Intent(getActivity().getApplication(), ScreenSlidePagerActivity.class);
                i.setAction("com.selvitro.backgroundcapturecamera.action.Wizard");

                startActivityForResult(i, 1244);
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }
            return true;
        }
    };

    /**
     * Same directory picker as selectExternalActivity, also under request code 42. Returning true
     * marks the click as handled.
     */
    Preference.OnPreferenceClickListener newApplicationDirPreferenceClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (IsDebug) {
                Log.e("BccTAG", "application_reselectdirectory");
            }

            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(intent, 42);
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }
            return true;
        }
    };

    /**
     * Applies the tag to this fragment's resources. RecreateActivity true only shows a toast
     * asking the user to reopen; nothing is recreated here. Exceptions are logged.
     */
    private void SetLanguage(String lang, boolean RecreateActivity) {
        try {
            ApplyLanguage(getResources(), lang);
            if (RecreateActivity) {
                toastMe(getString(R.string.settings_fragment_reopen));
            }
        } catch (Exception e) {
            Log.e("BccTAG", "cant change language:" + e);
        }
    }

    /** Sets the language tag lang on res (GalleryActivity applies the stored one at each start). */
    static void ApplyLanguage(Resources res, String lang) {
            // "pt-BR" becomes Locale("pt", "BR") and "en" stays Locale("en"). Only the first
            // hyphen splits, so "zh-Hant-TW" gives language "zh" and country "Hant-TW".
            Locale localeLanguage = new Locale(lang);

            if (lang.contains("-")) {
                String language = lang.substring(0, lang.indexOf("-"));
                String country = lang.substring(lang.indexOf("-") + 1);
                localeLanguage = new Locale(language, country);
            }

            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // The layout direction follows the locale, so right-to-left languages mirror the
            // layout.
            conf.setLayoutDirection(localeLanguage);
            // setLocale exists from API 24; older versions assign the field directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                conf.setLocale(localeLanguage);
            } else {
                conf.locale = localeLanguage;
            }
            res.updateConfiguration(conf, dm);
    }

    /**
     * Shows a short toast only while an activity is attached and not finishing, and logs the text
     * too. Any exception, for example from a null mContext, is caught and logged.
     */
    private void toastMe(String text) {
        try {
            Activity a = getActivity();
            if (null == a) return;
            if (!a.isFinishing()) {
                // Only on API 25 is ToastCompat used. When it catches a bad window token, its
                // listener logs the text instead of showing it.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    ToastCompat toast = ToastCompat.makeText(mContext, text, Toast.LENGTH_SHORT);
                    toast.setBadTokenListener(new BadTokenListener() {
                        @Override
                        public void onBadTokenCaught(Toast badToast) {
                            Log.e("failed toast", text);
                        }
                    });
                    toast.show();
                } else {
                    Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                }
                Log.e("BccTAG", text);
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        if (IsDebug)
            Log.e("BccTAG", "SettingsFragment::onCreatePreferences");
        // It reads getPreferenceManager(), so this must run after super.onCreate. R.xml.root is
        // inflated into any existing screen.
        PreferenceManager mPreferenceManager = getPreferenceManager();
        if (mPreferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen preferenceScreen = mPreferenceManager.inflateFromResource(requireContext(), R.xml.root, mPreferenceManager.getPreferenceScreen());
        // The inflated root screen becomes the one this fragment shows and whose shared
        // preferences onResume listens to.
        setPreferenceScreen(preferenceScreen);

    }

    /**
     * Rewrites summaries, values and visibility of the settings from the stored preferences and
     * the state of mgr. It does nothing while IsReferenceChangedUpdating is true. Any exception
     * stops the remaining updates and is logged.
     */
    private void updateSummary() {
        if (IsReferenceChangedUpdating)
            return;

        try {
            // This first read is only logged; the resolution shown comes from the per-camera key
            // read below.
            String strResolutionSetting = mSharedPreferences.getString("listprefResolutions", "5");
            if (IsDebug)
                Log.e("BccTAG", "XXXprofileFromRef:" + strResolutionSetting);

            SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(mContext);
            mSharedPreferences = values;
            String strCameraSetting = values.getString("listprefCamera", "0");


            ListPreference listPref = findPreference("listprefCamera");

            // If the stored value matches no entry, getEntry returns null and the summary is
            // cleared. A non-numeric value makes the parse below throw, which skips all later
            // summaries.
            listPref.setValue(strCameraSetting);
            CharSequence entry = listPref.getEntry();
            listPref.setSummary(entry);
            camID = Integer.valueOf(listPref.getValue());

            listPref = findPreference("listprefResolutions");
            // The resolution is kept under a key that mgr derives from this base name, with
            // default "5". The resolutions branch of onSharedPreferenceChanged writes to the same
            // key.
            String strProfilePerCamAPI = "SelectedCameraProfilesListKey";
            String getKey = mgr.GetCurrentKeyForCameraAndAPI(strProfilePerCamAPI);
            strResolutionSetting = mSharedPreferences.getString(getKey, "5");
            listPref.setValue(strResolutionSetting);
            entry = listPref.getEntry();
            listPref.setSummary(entry);

            SwitchPreferenceCompat chkExternalSDCardDirectory = findPreference("checkBoxSaveOnExternal");
            SwitchPreferenceCompat chkHiddenInternal = findPreference("checkBoxSaveOnHiddenInternal");
            SwitchPreferenceCompat chkMediaStore = findPreference("checkBoxSaveOnExternalMediaStore");

            boolean saveOnExternal = mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
            boolean saveOnMediaStore = mSharedPreferences.getBoolean("checkBoxSaveOnExternalMediaStore", false);
            boolean useHiddenInternal = mSharedPreferences.getBoolean("checkBoxSaveOnHiddenInternal", false);
            if (useHiddenInternal) {
                chkHiddenInternal.setSummary(getString(R.string.pref_save_hidden_internal));
            } else {
                chkHiddenInternal.setSummary(getString(R.string.general_disabled_text));
            }
            String strExternalSDSummary;
            // External saving and the directory button are usable only with AdsFree or Test
            // status. The directory button shows only while external saving is on.
            if (mAdsStatus == Constants.AdsStatus.AdsFree || mAdsStatus == Constants.AdsStatus.Test) {
                chkExternalSDCardDirectory.setEnabled(true);
                if (saveOnExternal) {
                    strExternalSDSummary = getString(R.string.setting_save_on_external);
                    findPreference("application_reselectdirectory").setVisible(true);
                } else {
                    strExternalSDSummary = getString(R.string.general_disabled_text);
                    findPreference("application_reselectdirectory").setVisible(false);
                }

                // The MediaStore option appears only on API 29 and above.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    chkMediaStore.setEnabled(true);
                    chkMediaStore.setVisible(true);
                    if (saveOnMediaStore) {
                        chkMediaStore.setSummary("Save on External Media store");
                    } else {
                        chkMediaStore.setSummary("Disabeld");
                    }
                } else {
                    chkMediaStore.setVisible(false);
                }
            } else {
                // For other ad states, the external and MediaStore summaries say the feature is
                // premium, and the directory button is hidden.
                strExternalSDSummary = getString(R.string.available_on_premium_title);
                findPreference("application_reselectdirectory").setVisible(false);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    chkMediaStore.setVisible(true);
                    chkMediaStore.setSummary(strExternalSDSummary);
                } else {
                    chkMediaStore.setVisible(false);
                }
            }

            chkExternalSDCardDirectory.setSummary(strExternalSDSummary);

            Preference btnReset = findPreference("btnReset");
            // The reset button shows only while the "chkReset" switch is on; SetDefaultValues
            // turns that switch off again.
            boolean IsResetVisible = mSharedPreferences.getBoolean("chkReset", false);
            if (IsResetVisible) {
                btnReset.setVisible(true);
            } else {
                btnReset.setVisible(false);
            }
            // The Camera2 option is hidden when the device is legacy or below API 24. Nothing here
            // makes it visible again.
            boolean IsCamera2Supported = !IsLegacy && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N);
            if (!IsCamera2Supported) {
                findPreference("prefCamera2").setVisible(false);
            }

            ListPreference preferenceLanguage = findPreference("listprefLanguages");
            CharSequence entryLanguage = preferenceLanguage.getEntry();
            preferenceLanguage.setSummary(entryLanguage);

            ListPreference listPhysicalCameraPref = findPreference("listTestPrefCamera");
            entry = listPhysicalCameraPref.getEntry();

            // The physical list shows only for a Camera2 manager with physical cameras. An empty
            // or missing entry gets a prompt instead of a label.
            if (!mgr.IsCamera2) {
                listPhysicalCameraPref.setVisible(false);
            } else {
                if (!IsPhysicalAvailable) {
                    listPhysicalCameraPref.setVisible(false);
                } else {
                    listPhysicalCameraPref.setVisible(true);
                    if ((entry == null) || (entry.equals(""))) {
                        listPhysicalCameraPref.setSummary("Please select Physical Camera");
                    } else {
                        listPhysicalCameraPref.setSummary(entry);
                    }
                }
            }

            SwitchPreferenceCompat chkBoxTestFlagforRecycleBinCache = findPreference("pref_test_android11_recycle_bin");
            // The recycle-bin option shows only on API 30 and above; below that it is disabled and
            // hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean IsChecked = mSharedPreferences.getBoolean("pref_test_android11_recycle_bin", false);
                String summary = getString(R.string.recycle_bin_disabled);
                if (IsChecked) {
                    summary = getString(R.string.recycle_bin_enabled);
                }
                chkBoxTestFlagforRecycleBinCache.setSummary(summary);
            } else {
                chkBoxTestFlagforRecycleBinCache.setEnabled(false);
                chkBoxTestFlagforRecycleBinCache.setVisible(false);
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passing results to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied and re-run the method annotated with code 2101.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Fills the resolution list from the profiles mgr holds for the current camera. If it has
     * none, it opens the camera, reloads the resolutions, reads them again and closes the camera.
     * It returns false when the profiles are still null, leaving the old entries; callers ignore
     * the result.
     */
    private boolean setListPreferenceResolutions() {
        ListPreference listprefResolutions = findPreference("listprefResolutions");

        checkAndInitBVRCamera();
        CameraQualityItem[] qualityItems = mgr.GetProfilesForCurrent();
        if (qualityItems == null) {
            mgr.InitCamera();
            mgr.ReloadResolutionForCamera();
            qualityItems = mgr.GetProfilesForCurrent();
            mgr.CloseCamera();
            if (null == qualityItems) {
                return false;
            }
        }
        CharSequence keys[] = mgr.GetProfilesKeysFromQualityList(qualityItems);
        CharSequence values[] = mgr.GetProfilesValuesFromQualityList(qualityItems);

        listprefResolutions.setEntries(values);
        listprefResolutions.setEntryValues(keys);
        // "5" matches the fallback updateSummary uses when reading the resolution.
        listprefResolutions.setDefaultValue("5");
        String value = listprefResolutions.getValue();

        if (IsDebug)
            Log.e("BccTAG", "value:" + value);

        return true;
    }

    /**
     * openCamera is true when the caller has not opened the camera. The camera-change handler
     * passes false because it already holds the camera open.
     */
    private void setListPreferencePhsycalCameraList(boolean openCamera) {

        ListPreference lp = findPreference("listTestPrefCamera");
        String cam = mSharedPreferences.getString("listprefCamera", "0");
        CharSequence values[] = null;
        CharSequence keys[] = null;

        checkAndInitBVRCamera();
        if (mgr.IsCamera2) {
            if (openCamera) {
                mgr.InitCamera();
            }
            // Reached only when mgr.IsCamera2 is true. Its CameraManager and preferences are
            // filled in here if they are null.
            BVRCamera2APIManager mgr2 = (BVRCamera2APIManager) mgr;
            ArrayList<CameraItem> physicalList = new ArrayList<>();
            if (mgr2.mSharedPreferences == null) {
                mgr2.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BVRApplication.context);
            }
            if (mgr2.manager == null) {
                mgr2.manager = (CameraManager) mgr2.mContext.getSystemService(Context.CAMERA_SERVICE);
            }
            CameraItem[] cl = null;
            try {
                // The stored "listprefCamera" string is the camera id. An unknown id makes
                // getCameraCharacteristics throw; the exception is logged and the list stays
                // unavailable.
                CameraCharacteristics characteristics = mgr2.manager.getCameraCharacteristics(cam);
                // only a logical multi-camera exposes its physical cameras
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && Utils.IsArrayContains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA,
                        characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES))) {
                    Set<String> physicalIds = characteristics.getPhysicalCameraIds();
                    if (physicalIds != null && physicalIds.size() > 0) {
                        boolean isFirst = true;
                        // The first id in the set's iteration order is labeled "Main" and every
                        // later one "Main Wide", so {"2","3","4"} gives Main, Main Wide, Main
                        // Wide. A non-numeric id throws before cl is assigned, so the list counts
                        // as unavailable.
                        for (String physicalId : physicalIds) {
                            if (isFirst) {
                                physicalList.add(new CameraItem(Integer.parseInt(physicalId), "Main"));
                                isFirst = false;
                            } else {
                                physicalList.add(new CameraItem(Integer.parseInt(physicalId), "Main Wide"));
                            }
                        }
                        cl = physicalList.toArray(new CameraItem[0]);
                    }
                }
            } catch (CameraAccessException e) {
                Log.e("BccTAG", e.toString());
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }

            // A non-empty list enables the preference and sets IsPhysicalAvailable, which
            // updateSummary reads.
            if ((null != cl) && (cl.length > 0)) {
                keys = mgr.GetCameraIdsKeysFromList(cl);
                values = mgr.GetCameraValuesFromList(cl);
                lp.setEntries(values);
                lp.setDefaultValue("0");
                lp.setEntryValues(keys);
                lp.setEnabled(true);
                IsPhysicalAvailable = true;
            } else {
                lp.setSummary("Not available - try different camera");
                lp.setEnabled(false);
                IsPhysicalAvailable = false;
            }
            if (openCamera) {
                mgr.CloseCamera();
            }
        } else {
            // IsPhysicalAvailable is left unchanged here; updateSummary hides the list anyway
            // because mgr.IsCamera2 is false.
            lp.setSummary("Not available - only using Camera2 API");
            lp.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the detached fragment from holding the activity context; helpers fall back to
        // getContext() or the application context.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        // The view-bound references are dropped and are recreated lazily on the next resume.
        mSharedPreferences = null;
        mContext = null;
        mgr = null;
        super.onDestroyView();
    }


    @Override
    public Fragment getCallbackFragment() {
        // Returning this makes the preference library send nested-screen requests to
        // onPreferenceStartScreen below.
        return this;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat prefFragment, PreferenceScreen preferenceScreen) {
        if (IsDebug)
            Log.e("BccTAG", "SettingsFragment::onPreferenceStartScreen");
        // The nested screen replaces the current one inside the same fragment, and true marks the
        // request as handled.
        prefFragment.setPreferenceScreen(preferenceScreen);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        // The listener stays registered only until onPause removes it.
        preferences.registerOnSharedPreferenceChangeListener(this);
        // From here on, every IsDebug-guarded log line is written.
        IsDebug = true;

        checkIsFirstTimeLoaded();

        // The flag covers the path where InitWithPermission only requests permissions. On the
        // permitted path, InitWithPermission sets and clears the flag itself.
        IsReferenceChangedUpdating = true;
        InitWithPermission();
        IsReferenceChangedUpdating = false;

        // This second refresh also covers the case where InitWithPermission only asked for
        // permissions and did not call updateSummary.
        updateSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        // Dropping mgr makes the next resume build a manager that matches the then-current
        // "chkcamera2".
        mgr = null;
        if (IsDebug)
            Log.e("BccTAG", "SettingFragment::onPause");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Writes made by this class while the flag is set are ignored, so they do not start
        // another round of handling.
        if (IsReferenceChangedUpdating) {
            return;
        }

        if (IsDebug)
            Log.e("BccTAG", "Preference changed2:" + key);

        if (key.equals("listprefCamera")) {
            if (IsDebug)
                Log.e("BccTAG", "Camera changed");
            try {
                IsReferenceChangedUpdating = true;

                if (IsDebug)
                    Log.e("BccTAG", "CameraChnaged:before:" + mgr.strCameraID);
                // While the capture service runs, the selection reverts to the manager's current
                // camera id with a toast. This path returns before updateSummary.
                if (MainService.IS_ACTIVITY_RUNNING) {
                    toastMe(getResources().getString(R.string.please_close_the_service));
                    ListPreference listPref = findPreference("listprefCamera");
                    listPref.setValue(mgr.strCameraID);
                    IsReferenceChangedUpdating = false;
                    return;
                }
                ListPreference listPref = findPreference("listprefCamera");
                String camID2 = listPref.getValue();
                camID = Integer.parseInt(camID2);
                // A fresh manager picks up the new camera selection and the Camera2 choice.
                mgr = null;
                checkAndInitBVRCamera();

                String cameraOrientation = mSharedPreferences.getString("listprefOrientation", "90");
                // "-1" in "listprefOrientation" leaves the orientation untouched; any other value
                // is recomputed from the display rotation.
                if (!cameraOrientation.equals("-1")) {
                    if (getActivity() != null) {
                        Display display = null;
                        display = getActivity().getWindowManager().getDefaultDisplay();
                        int rotation = display.getRotation();
                        boolean frontCamera = mgr.GetSelfieCameraId(camID);

                        int Sdegrees = 90;

                        // For a back camera, rotation 0 gives 90, 90 gives 0, 180 gives 270 and
                        // 270 gives 180.
                        if (!frontCamera) {
                            switch (rotation) {
                                case Surface.ROTATION_90:
                                    Sdegrees = 0;
                                    break;
                                case Surface.ROTATION_180:
                                    Sdegrees = 270;
                                    break;
                                case Surface.ROTATION_270:
                                    Sdegrees = 180;
                                    break;
                            }

                        } else {
                            // For a front camera, rotation 0 (default) gives 270, 90 gives 0, 180
                            // keeps 90 and 270 gives 180.
                            switch (rotation) {
                                case Surface.ROTATION_90:
                                    Sdegrees = 0;
                                    break;
                                case Surface.ROTATION_270:
                                    Sdegrees = 180;
                                    break;
                                case Surface.ROTATION_180:
                                    break;
                                default:
                                    Sdegrees = 270;
                                    break;
                            }
                        }
                        mSharedPreferences.edit().putString("listprefOrientation", String.valueOf(Sdegrees)).commit();

                    } else {
                        // Without an activity there is no display rotation, so only the facing
                        // decides: "90" for back and "270" for front.
                        if (!mgr.GetSelfieCameraId(camID)) {
                            mSharedPreferences.edit().putString("listprefOrientation", "90").commit();
                        } else {
                            mSharedPreferences.edit().putString("listprefOrientation", "270").commit();
                        }
                    }
                }
                // The camera is opened once for all the reloads below and closed after the
                // exposure read, which is why the physical list helper is called with false.
                boolean CameraOpenSuccess = mgr.InitCamera();
                boolean ResolutionHasBeenLoaded = mgr.ReloadResolutionForCamera();

                boolean AutoFocusHasBeenLoaded = mgr.ReloadAutofocusForCamera();

                mgr.ReloadPictureResolutionForCamera();
                mgr.ReloadPictureResolutionForCameraMotionDetection();

                if (ResolutionHasBeenLoaded) {
                    setListPreferenceResolutions();
                }
                setListPreferencePhsycalCameraList(false);

                int MaxExposure;
                int MinExposure;
                int MidExposure;
                MinExposure = mgr.GetExposureMin(mContext, mgr.strCameraID, mSharedPreferences);
                MaxExposure = mgr.GetExposureMax(mContext, mgr.strCameraID, mSharedPreferences);
                // The division is done on ints before rounding: min -12 and max 12 give 24/2 = 12;
                // min -3 and max 2 give 5/2 = 2.
                MidExposure = Math.round((MaxExposure - MinExposure) / 2);
                mSharedPreferences.edit().putInt("ExposurePreview", MidExposure).commit();

                mgr.CloseCamera();

                // If opening the camera, loading resolutions or loading autofocus failed, the user
                // gets a toast and the failure is logged.
                if ((!CameraOpenSuccess) || (!ResolutionHasBeenLoaded) || (!AutoFocusHasBeenLoaded)) {
                    toastMe(getString(R.string.toast_setting_reset_to_defauls));
                    Log.e("BccTAG", "Something went wrong - reselect camera");
                }
                if (IsDebug)
                    Log.e("BccTAG", "CameraChnaged:after:" + mgr.strCameraID);
                IsReferenceChangedUpdating = false;
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
                IsReferenceChangedUpdating = false;
            }
        } else if (key.equals("listprefResolutions")) {
            IsReferenceChangedUpdating = true;

            ListPreference listprefCamera = findPreference("listprefCamera");
            String CameraID = listprefCamera.getValue();

            ListPreference listprefResolutions = findPreference("listprefResolutions");
            String strResolution = listprefResolutions.getValue();
            if (IsDebug)
                Log.e("BccTAG", strResolution + "  " + listprefResolutions.getEntry());

            String profileFromRef = mSharedPreferences.getString("listprefResolutions", "5");
            if (IsDebug)
                Log.e("BccTAG", "profileFromRef:" + profileFromRef);

            boolean IsCamera2APIChanged = mSharedPreferences.getBoolean("chkcamera2", false);
            String strProfilePerCamAPI = "SelectedCameraProfilesListKey";
            String getKey = mgr.GetCurrentKeyForCameraAndAPI(strProfilePerCamAPI);

            // The chosen resolution is copied to the per-camera key that updateSummary reads back.
            mSharedPreferences.edit().putString(getKey, strResolution).commit();

            IsReferenceChangedUpdating = false;
        } else if (key.equals("checkBoxSaveOnExternal")) {
            IsReferenceChangedUpdating = true;

            boolean saveOnExternal = mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
            if (IsDebug)
                Log.e("BccTAG", "save on external new value: " + saveOnExternal);
            if (saveOnExternal) {
                // The picker opens only when the app holds no persisted URI permission at all.
                // Turning the option off does nothing beyond the summary refresh.
                List<UriPermission> list = getContext().getContentResolver().getPersistedUriPermissions();
                if (list == null || list.size() <= 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater li = LayoutInflater.from(getContext());
                    View promptsView = li.inflate(R.layout.selectexsdexplained, null);

                    // The explanation dialog shows only once, because the flag is set before
                    // showing it. SetDefaultValues sets the flag to true, so after a reset the
                    // picker opens directly.
                    boolean IsExternalSelectExplained = mSharedPreferences.getBoolean("IsExternalSDSelectExplained", false);
                    if (!IsExternalSelectExplained) {
                        mSharedPreferences.edit().putBoolean("IsExternalSDSelectExplained", true).commit();

                        alertDialogBuilder.setView(promptsView);
                        alertDialogBuilder.setPositiveButton("Understood", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectExternalActivity();
                            }
                        });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    } else {
                        selectExternalActivity();
                    }
                }
                // Turning on external saving turns off the other two storage modes, so at most one
                // of the three is on.
                SwitchPreferenceCompat saveOnMediaStore = findPreference("checkBoxSaveOnExternalMediaStore");
                saveOnMediaStore.setChecked(false);
                SwitchPreferenceCompat saveOnHiddenInternal = findPreference("checkBoxSaveOnHiddenInternal");
                saveOnHiddenInternal.setChecked(false);
            }
            IsReferenceChangedUpdating = false;
        } else if (key.equals("checkBoxSaveOnExternalMediaStore")) {
            // Turning on any of the three storage modes, or off, here unchecks the other two.
            IsReferenceChangedUpdating = true;

            SwitchPreferenceCompat chkExternalSDCardDirectory = findPreference("checkBoxSaveOnExternal");
            chkExternalSDCardDirectory.setChecked(false);

            SwitchPreferenceCompat chkHiddenInternal = findPreference("checkBoxSaveOnHiddenInternal");
            chkHiddenInternal.setChecked(false);

            IsReferenceChangedUpdating = false;
        } else if (key.equals("checkBoxSaveOnHiddenInternal")) {
            IsReferenceChangedUpdating = true;

            SwitchPreferenceCompat chkExternalSDCardDirectory = findPreference("checkBoxSaveOnExternal");
            chkExternalSDCardDirectory.setChecked(false);

            SwitchPreferenceCompat chkMediaStore = findPreference("checkBoxSaveOnExternalMediaStore");
            chkMediaStore.setChecked(false);

            IsReferenceChangedUpdating = false;
        } else if (key.equals("listprefLanguages")) {
            // Passing true shows the reopen toast after applying the language.
            ListPreference listPref = findPreference("listprefLanguages");
            CharSequence entry = listPref.getEntry();
            String Lang = listPref.getValue();
            SetLanguage(Lang, true);
        }

        // Every branch ends here except the running-service return in the camera branch.
        updateSummary();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (IsDebug)
            Log.e("BccTAG", "MainPrefFrag::onActivityResult");
        Uri uri;
        // Code 42 is the directory picker. A successful pick persists read and write access to the
        // URI and stores it as "UriDir"; any other result turns external saving off.
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    if (IsDebug)
                        Log.e("BccTAG", "Releasing all older permissions");

                    uri = resultData.getData();
                    if (IsDebug)
                        Log.e("BccTAG", "MainPrefFragment::SELECT_DIR_REQUEST_CODE resultData = " + resultData);
                    // Taking the persistable permission keeps access to the tree across restarts.
                    getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The framework PreferenceManager's default preferences use the same default
                    // file as the androidx one used elsewhere here.
                    SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor mEditor2 = mPrefs.edit();
                    mEditor2 = mPrefs.edit();
                    mEditor2.putString("UriDir", uri.toString());
                    mEditor2.commit();

                    if (IsDebug)
                        Log.e("BccTAG", "SELECT_DIR_REQUEST_CODE uri = " + uri.toString());
                }
            } else {
                // Both the switch and the stored value are set to false before the summary
                // refresh.
                SwitchPreferenceCompat chkExternalSDCardDirectory = findPreference("checkBoxSaveOnExternal");
                chkExternalSDCardDirectory.setChecked(false);

                mSharedPreferences.edit().putBoolean("checkBoxSaveOnExternal", false).commit();
                updateSummary();
            }
        } else if (requestCode == 1244) {
            if (IsDebug)
                Log.e("BccTAG", "MainPrefFragment::onActivityResult::REQUEST_PERMISSIONWIZARD");
            boolean approved = false;

            if (resultCode == Activity.RESULT_OK) {
                approved = true;
            }
            if (approved) {
                if (IsDebug)
                    Log.e("BccTAG", "onActivityResult::Approved");
                // No need to call InitWithPermission - as it is called in onResume
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (IsDebug)
                    Log.e("BccTAG", "onActivityResult::Canceled");
            }
        }
    }

    /**
     * Nothing to do here: the method annotated with request code 2101 is run again by
     * EasyPermissions once every requested permission is granted.
     */
    @Override
    public void onPermissionsGranted(int permsRequestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int permsRequestCode, List<String> perms) {
        // The settings dialog opens only when some permission was permanently denied; otherwise a
        // denial just leaves the lists unfilled.
        PermissionHelper ph = PermissionHelper.newInstance(this);
        if (ph.somePermissionPermanentlyDenied(perms)) {
            Context c = getContext();
            String rationale = null;
            String settingsButtonText = null;
            String title = null;
            String negtiveButtonText = null;
            int requestCode = 16061;
            // Every text starts as null, so each comes from the string resources, and the dialog
            // reports under request code 16061.
            if (TextUtils.isEmpty(rationale)) {
                rationale = c.getString(R.string.rationale_ask_again);
            }
            if (TextUtils.isEmpty(title)) {
                title = c.getString(R.string.title_settings_dialog);
            }
            if (TextUtils.isEmpty(settingsButtonText)) {
                settingsButtonText = c.getString(android.R.string.ok);
            }
            if (TextUtils.isEmpty(negtiveButtonText)) {
                negtiveButtonText = c.getString(android.R.string.cancel);
            }

            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(settingsButtonText).setNegativeButton(negtiveButtonText).setRequestCode(requestCode).build().show();
        }
    }
}
