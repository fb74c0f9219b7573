/*
 * Settings screen for the about and test options that keeps each preference summary in step with
 * the stored values. Once the settings permissions are granted, it also attaches click handlers
 * for the privacy page, a vendor power-management shortcut and a consent reset.
 * onCreatePreferences loads the XML and calls InitWithPermission, which either installs the
 * handlers or asks EasyPermissions for the permissions; it is called again through the
 * AfterPermissionGranted hook. onResume registers the change listener, creates a camera manager if
 * none exists, and refreshes the summaries, while onPause unregisters the listener. The
 * IsReferenceChangedUpdating flag blocks summary refreshes from change events until the permission
 * check has passed.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.PrivacyPolicyActivity;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.utils.GdprConsentListener;
import com.selvitro.backgroundcapturecamera.utils.GdprHelper;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.utils.Utils;
import com.google.ads.consent.ConsentInformation;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * The fragment is its own listener for both preference changes and permission results, so both
 * registrations point at this instance.
 */
public final class AboutPreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, EasyPermissions.PermissionCallbacks {

    //region Members
    public boolean IsReferenceChangedUpdating = false;
    public SharedPreferences mSharedPreferences;
    /**
     * Held from onAttach until onDetach; the methods below refill it from getContext() or the
     * application context when it is null.
     */
    public Context mContext;

    /**
     * Created in onResume only while it is null and then kept, so later resumes reuse the same
     * camera API choice.
     */
    public BVRCameraManager mgr = null;

    //endregion

    //region Override Methods
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    /**
     * EasyPermissions calls this method again once every permission for request code 2105 is
     * granted, the same code passed to requestPermissions in the else branch.
     */
    @AfterPermissionGranted(2105)
    private void InitWithPermission() {

        // Fallback chain for the context: the attached one, then getContext(), then the static
        // application context, so the permission check still has a context when the fragment is
        // not attached.
        if (mContext == null)
            mContext = getContext();

        if (mContext == null) {
            mContext = BVRApplication.context;
        }

        String[] perms = PermissionsUtil.GetPermissionStringsSettings(mContext);
        // The click handlers are installed, and the change-event guard lifted, only when every
        // listed permission is held; otherwise only the permission request is made.
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            // Already have permission, do the thing
            IsReferenceChangedUpdating = false;

            if (mContext == null)
                mContext = getContext();

            if (mSharedPreferences == null) {
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            }

            // Each key looked up here must exist in settings_about, because the listener is set
            // without a null check.
            Preference pref = findPreference("permission_privacy_declaration");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mainIntent = new Intent(mContext, PrivacyPolicyActivity.class);
                    startActivity(mainIntent);
                    return true;
                }
            });

            pref = findPreference("pref_test_optimizer_fix");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Offer the first vendor power-management screen that can be resolved
                    try {
                        // Walks the vendor power-management intents in order and opens a dialog
                        // for the first one that some activity can handle, skipping entries that
                        // are null, resolve to nothing, or throw during the query. For example, if
                        // the list holds three intents and only the second resolves, the dialog
                        // targets the second.
                        for (Intent intent : Utils.GetPowerManagementList(mContext)) {
                            if (intent != null && mContext != null) {
                                try {
                                    // MATCH_DEFAULT_ONLY limits the query to activities in the
                                    // default category, which are the ones startActivity can reach
                                    // with an implicit intent.
                                    if (mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                                AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(mContext);
                                dontShowAgain.setText("Do not show again");
                                dontShowAgain.setOnCheckedChangeListener(new Utils.DoNotShowAgainListener());
                                new AlertDialog.Builder(mContext).setTitle(Build.MANUFACTURER + " Protected Apps")
                                        .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n",
                                                mContext.getString(R.string.app_name))).setView(dontShowAgain)
                                        .setPositiveButton("Go to settings", new Utils.GoToSettingsListener(mContext, intent))
                                        .setNegativeButton(android.R.string.cancel, null).show();
                                // Returning right after the first dialog means a click shows at
                                // most one dialog.
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }
                    // Reached when the list is empty, when no intent resolves, or when the loop
                    // threw; in the last case the exception is only logged.
                    Toast.makeText(mContext, "Did not find a fix", Toast.LENGTH_LONG).show();
                    return false;
                }
            });

            pref = findPreference("permission_consent");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Requests fresh consent information with a listener built around GdprHelper,
                    // then resets the stored consent information on the same singleton.
                    GdprHelper gdprHelper = new GdprHelper(mContext);
                    ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
                    String[] publisherIds = {"pub-0000000000000000"};
                    consentInformation.requestConsentInfoUpdate(publisherIds, new GdprConsentListener(gdprHelper));
                    ConsentInformation.getInstance(mContext).reset();
                    return false;
                }
            });
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                    this, "Camera Permission required to check for the available Resolutions",
                    2105, perms);
        }
    }

    /**
     * Rewrites each summary from the stored values. It needs mSharedPreferences and mContext to be
     * set, and every key must be present in the loaded XML, since none of the lookups is
     * null-checked.
     */
    public void UpdateSummary() {

        Preference preference;

        //region Version Number

        preference = findPreference("pref_version_number");

        try {
            // Shows the installed versionName; if the package lookup fails, the stack trace is
            // printed and the summary keeps its previous text.
            preference.setSummary(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //endregion//

        preference = findPreference("chkSaveOnSubDirectory");
        String summary;
        if (mSharedPreferences.getBoolean("chkSaveOnSubDirectory", false))
            summary = "Save on Movies sub-directory";
        else
            summary = "Save on main Movies Directory";
        preference.setVisible(true);
        preference.setSummary(summary);

        preference = findPreference("chkUseAndroid11MediaStoreRegular");
        // Unlike the other switches here, this key defaults to true, so a fresh install shows the
        // regular media store text.
        if (mSharedPreferences.getBoolean("chkUseAndroid11MediaStoreRegular", true))
            summary = "Ragulary"; else summary = "Bypass Media Store";
        preference.setSummary(summary);

        preference = findPreference("pref_test_pirate");
        if (mSharedPreferences.getBoolean("pref_test_pirate", false))
            summary = "Bypass Check"; else summary = "Normal State";
        preference.setSummary(summary);

        preference = findPreference("pref_test_TimeLapse");
        if (mSharedPreferences.getBoolean("pref_test_TimeLapse", false))
            summary = "Time Lapse"; else summary = "No change";
        preference.setSummary(summary);


        preference = findPreference("pref_test_android11_foreground_fix");
        if (mSharedPreferences.getBoolean("pref_test_android11_foreground_fix", false))
            summary = "Force Android 11 fix"; else summary = "Normal State";
        preference.setSummary(summary);

        ListPreference listPreference;
        listPreference = findPreference("listFPSCamera1");
        // getEntry returns the label of the selected value, or null when the stored value matches
        // no entry. Here it is passed straight through, while the bitrate list below falls back to
        // an empty string.
        listPreference.setSummary(listPreference.getEntry());

        listPreference = findPreference("listBitrateCamera1API");
        if (listPreference.getEntry() != null) {
            listPreference.setSummary(listPreference.getEntry());
        } else {
            listPreference.setSummary("");
        }


        preference = findPreference("chkmotionusetheoldsystem");
        if (mSharedPreferences.getBoolean("chkmotionusetheoldsystem", false))
            summary = "Use the old system. Video recording starts 1 second after detection";
        else summary = "Disabled";
        preference.setSummary(summary);

    }
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreatePreferences (Bundle savedInstanceState, String rootKey) {


        setPreferencesFromResource(R.xml.settings_about, rootKey);
        // The flag is raised before InitWithPermission, which lowers it only when the permissions
        // are already held. For example, if the permission is missing on first open, the flag
        // stays true and change events skip UpdateSummary until the granted hook runs
        // InitWithPermission again.
        IsReferenceChangedUpdating = true;

        InitWithPermission();
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment drops the activity context; the context fallbacks above refill
        // it on next use.
        mContext = null;
    }


    public void onPause() {
        super.onPause();
        // Unregistered on pause and registered again on resume, so change events refresh summaries
        // only while the screen is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);



        if (mContext == null)
            mContext = getContext();
        // Runs before the IsLegacy flag is read from preferences below.
        BVRCameraManager.CheckIfLegacy(mContext);
        if (mgr == null) {
            if (mContext == null)
                mContext = getContext();
            if (mSharedPreferences == null)
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean isLegacy = mSharedPreferences.getBoolean("IsLegacy", false);
            // The Camera2 manager is chosen only when chkcamera2 is on and IsLegacy is false. With
            // chkcamera2 on and IsLegacy true, the Camera1 manager is still used.
            if (mSharedPreferences.getBoolean("chkcamera2", false) && !isLegacy) {
                mgr = new BVRCamera2APIManager(mContext);
            } else {
                mgr=new BVRCamera1APIManager(mContext);
            }
        }
        mgr.ReloadCameraFirstTime(false);

        UpdateSummary();
    }



    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Skips refreshes while the permission check is pending, as set up in onCreatePreferences.
        if (IsReferenceChangedUpdating) {
            return;
        }
        UpdateSummary();
    }

    /**
     * Left empty because the AfterPermissionGranted hook already re-runs InitWithPermission once
     * all permissions for code 2105 are granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms)) {

            Context context = getContext();

            // Show dialog to explain that the permission is required
            String rationale = context.getString(R.string.rationale_ask_again);
            // These three start as null, so each isEmpty check below always substitutes the
            // resource default.
            String positiveButton = null;
            String negativeButton = null;
            String settingsTitle = null;

            if (TextUtils.isEmpty(settingsTitle)) {
                settingsTitle = context.getString(R.string.title_settings_dialog);
            }

            if (TextUtils.isEmpty(positiveButton)) {
                positiveButton = context.getString(android.R.string.ok);
            }

            if (TextUtils.isEmpty(negativeButton)) {
                negativeButton = context.getString(android.R.string.cancel);
            }

            // Built with request code 16061, the code that the settings screen result returns
            // with.
            AppSettingsDialog dlg = new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(settingsTitle).setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(16061).build();
            dlg.show();
        }
    }

    //region Constructors and Constraints

    public AboutPreferencesFragment() throws GeneralSecurityException, IOException {
    }

    //endregion
}
