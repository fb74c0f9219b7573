package com.selvitro.backgroundcapturecamera.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.GalleryActivity;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.ServiceHost;
import com.selvitro.backgroundcapturecamera.SettingsFragment;
import com.selvitro.backgroundcapturecamera.ptLockValidateActivity;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

/**
 * The settings open from the launcher's menu; each screen opens from the root, and a change made on it
 * lands in SharedPreferences with the screen's summaries following it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class SettingsScreensTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowCameraCharacteristics back;
    private GalleryActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        back = ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings from the launcher's menu and returns the root screen. */
    private SettingsFragment root() {
        return root(false);
    }

    /** With paid, test code reports a purchase the way PlayDonateClient does after the store's answer. */
    private SettingsFragment root(boolean paid) {
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();
        if (paid) {
            activity.acknowledgedPurchase(true, false);
        }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_settings));
        idle();
        SettingsFragment root = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        showsEveryRow(root);
        return root;
    }

    private static Preference link(PreferenceGroup group, Class<?> screen) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (screen.getName().equals(p.getFragment())) return p;
            if (p instanceof PreferenceGroup && link((PreferenceGroup) p, screen) != null) return link((PreferenceGroup) p, screen);
        }
        return null;
    }

    /** Clicks the root's entry for a sub-screen and returns the screen shown in its place. */
    @SuppressWarnings("unchecked")
    private <T extends PreferenceFragmentCompat> T open(Class<T> screen) {
        Preference entry = link(root().getPreferenceScreen(), screen);
        assertNotNull(screen.getSimpleName() + " has an entry in the root", entry);
        assertTrue(entry.isVisible());
        entry.performClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        assertEquals(screen, shown.getClass());
        assertTrue(shown.isResumed());
        showsEveryRow((T) shown);
        return (T) shown;
    }

    /** Binds each row of the screen's list, as scrolling through it does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void showsEveryRow(PreferenceFragmentCompat screen) {
        RecyclerView list = screen.getListView();
        RecyclerView.Adapter adapter = list.getAdapter();
        assertTrue(adapter.getItemCount() > 1);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(i)), i);
        }
    }

    /** What the list's dialog does when an item is picked. */
    private static void pick(ListPreference list, String value) {
        if (list.callChangeListener(value)) list.setValue(value);
        idle();
    }

    private static CharSequence entryOf(ListPreference list, String value) {
        return list.getEntries()[list.findIndexOfValue(value)];
    }

    private static void tap(Preference preference) {
        preference.performClick();
        idle();
    }

    @Test
    public void rootOffersTheSdCardAndMediaStoreOnlyAfterAPurchase() {
        SettingsFragment root = root();
        for (String key : new String[]{"checkBoxSaveOnExternal", "checkBoxSaveOnExternalMediaStore"}) {
            Preference saveOn = root.findPreference(key);
            assertFalse(saveOn.isEnabled());
            assertEquals(app.getString(R.string.available_on_premium_title), saveOn.getSummary());
            tap(saveOn);
            assertFalse(prefs.getBoolean(key, false));
        }
    }

    @Test
    public void rootStorageChoicesExcludeEachOther() {
        SettingsFragment root = root(true); // a purchase, as only test code may mark one
        tap(root.findPreference("checkBoxSaveOnExternalMediaStore"));
        assertTrue(prefs.getBoolean("checkBoxSaveOnExternalMediaStore", false));
        tap(root.findPreference("checkBoxSaveOnHiddenInternal"));
        assertTrue(prefs.getBoolean("checkBoxSaveOnHiddenInternal", false));
        assertFalse(prefs.getBoolean("checkBoxSaveOnExternalMediaStore", true));
        assertEquals(app.getString(R.string.pref_save_hidden_internal), root.findPreference("checkBoxSaveOnHiddenInternal").getSummary());
    }

    @Test
    public void rootSdCardChoiceAsksForAFolderAndKeepsIt() {
        SettingsFragment root = root(true); // a purchase, as only test code may mark one
        tap(root.findPreference("checkBoxSaveOnExternal"));
        assertTrue(prefs.getBoolean("checkBoxSaveOnExternal", false));
        AlertDialog explained = (AlertDialog) ShadowDialog.getLatestDialog();
        explained.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pickFolder = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pickFolder.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/0000-0000%3ABCC");
        shadowOf(activity).receiveResult(pickFolder, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        assertEquals(tree.toString(), prefs.getString("UriDir", null));
        assertTrue(root.findPreference("application_reselectdirectory").isVisible());
        assertEquals(app.getString(R.string.setting_save_on_external), root.findPreference("checkBoxSaveOnExternal").getSummary());
    }

    @Test
    public void rootLanguageChoiceSetsTheLocaleWithItsCountry() {
        SettingsFragment root = root();
        ListPreference language = root.findPreference("listprefLanguages");
        pick(language, "pt-BR");
        assertEquals("pt-BR", prefs.getString("listprefLanguages", null));
        assertEquals(entryOf(language, "pt-BR"), language.getSummary());
        assertEquals(new Locale("pt", "BR"), root.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void rootResetPutsTheDefaultsBackAndKeepsTheWizardDone() {
        SettingsFragment root = root();
        prefs.edit().putString(app.getString(R.string.lockString), "012").putString("settings_motion_algorithm", "3")
                .putBoolean("chkSaveOnSubDirectory", true).commit();
        Preference reset = root.findPreference("btnReset");
        assertFalse(reset.isVisible());
        tap(root.findPreference("chkReset"));
        assertTrue(reset.isVisible());
        tap(reset);
        assertEquals("", prefs.getString(app.getString(R.string.lockString), null));
        assertEquals("0", prefs.getString("settings_motion_algorithm", null));
        assertFalse(prefs.contains("chkSaveOnSubDirectory"));
        assertEquals("90", prefs.getString("listprefOrientation", null));
        assertFalse(prefs.getBoolean("chkReset", true));
        assertFalse(reset.isVisible());
        assertTrue("the next start opens no wizard", prefs.getBoolean(GalleryActivity.PREF_WIZARD_DONE, false));
    }

    @Test
    public void cameraScreenKeepsTheAutofocusPerCamera() {
        CameraPreferencesFragment screen = open(CameraPreferencesFragment.class);
        ListPreference focus = screen.findPreference("listprefAutoFocusMode");
        CharSequence[] modes = focus.getEntryValues();
        String last = modes[modes.length - 1].toString();
        pick(focus, last);
        assertEquals(last, prefs.getString(screen.mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey"), null));
        assertEquals(entryOf(focus, last), focus.getSummary());
    }

    @Test
    public void camera2ScreenStoresTheHdrProfileChosenInItsDialog() {
        Camera2PreferencesFragment screen = open(Camera2PreferencesFragment.class);
        Preference hdr = screen.findPreference("btnHdr");
        assertEquals("No HDR", hdr.getSummary());
        tap(hdr);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        idle();
        assertEquals("4", prefs.getString("listprefHDRProfile", null));
        assertEquals("HDR 10", hdr.getSummary());
    }

    @Test
    public void camera2ScreenOffersManualExposureAndHighSpeedOnlyWhereTheCameraHasThem() {
        prefs.edit().putBoolean("chkcamera2", true).commit();
        back.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        Camera2PreferencesFragment screen = open(Camera2PreferencesFragment.class);
        assertFalse(screen.findPreference("chkManual").isEnabled());
        assertFalse(screen.findPreference("listExposureTime").isEnabled());
        assertFalse(screen.findPreference("listFastFPS").isEnabled());

        back.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO});
        screen = open(Camera2PreferencesFragment.class);
        assertTrue(screen.findPreference("chkManual").isEnabled());
        assertTrue(screen.findPreference("listExposureTime").isEnabled());
        assertTrue(screen.findPreference("listFastFPS").isEnabled());
    }

    @Test
    public void snapshotScreenKeepsTheJpegQuality() {
        SnapshotPreferencesFragment screen = open(SnapshotPreferencesFragment.class);
        ListPreference quality = screen.findPreference("listprefJpegQuality");
        pick(quality, "80");
        assertEquals("80", prefs.getString("listprefJpegQuality", null));
        assertEquals(entryOf(quality, "80"), quality.getSummary());
    }

    @Test
    public void motionScreenTakesATypedSensitivityIntoTheSlider() {
        MotionPreferencesFragment screen = open(MotionPreferencesFragment.class);
        EditTextPreference typed = screen.findPreference("sensetivity_number");
        if (typed.callChangeListener("20000")) typed.setText("20000");
        idle();
        assertEquals(20000, prefs.getInt("settings_motionSensetivity", 0));
        assertEquals(20000, ((SeekBarPreference) screen.findPreference("settings_motionSensetivity")).getValue());
        ListPreference level = screen.findPreference("settings_motionsensetive");
        pick(level, "2");
        assertEquals(entryOf(level, "2"), level.getSummary());
    }

    @Test
    public void audioSensorScreenRecordsVideosOnDetection() {
        AudioSensorFragment screen = open(AudioSensorFragment.class);
        tap(screen.findPreference("chkaudiosensorvideoondetection"));
        assertTrue(prefs.getBoolean("chkaudiosensorvideoondetection", false));
        assertEquals("Record Videos", screen.findPreference("chkaudiosensorvideoondetection").getSummary());
    }

    @Test
    public void repeatScreenEndlessRecordingSplitsEveryTenMinutes() {
        RepeatPreferencesFragment screen = open(RepeatPreferencesFragment.class);
        tap(screen.findPreference("chkMaxTimeOptions"));
        assertTrue(screen.findPreference("listprefMaxtime").isVisible());
        ListPreference split = screen.findPreference("listprefSplittime");
        tap(screen.findPreference("btnSetEndlessRecording"));
        assertTrue(prefs.getBoolean("chkSplitTimeOptions", false));
        assertEquals("600000", prefs.getString("listprefSplittime", null));
        assertFalse(prefs.getBoolean("chkMaxTimeOptions", true));
        assertTrue(split.isVisible());
        assertEquals(entryOf(split, "600000"), split.getSummary());
        assertFalse(screen.findPreference("listprefMaxtime").isVisible());
    }

    @Test
    public void advancedScreenTurnsAudioOff() {
        AdvancedPreferencesFragment screen = open(AdvancedPreferencesFragment.class);
        tap(screen.findPreference("chknoaudio"));
        assertTrue(prefs.getBoolean("chknoaudio", false));
        assertEquals(app.getString(R.string.settings_advanced_recording_no_audio), screen.findPreference("chknoaudio").getSummary());
    }

    @Test
    public void notificationScreenMuteAsksForDoNotDisturbAccess() {
        NotificationPreferencesFragment screen = open(NotificationPreferencesFragment.class);
        tap(screen.findPreference("checkBoxMuteSound"));
        assertTrue(prefs.getBoolean("checkBoxMuteSound", false));
        assertEquals(app.getString(R.string.setting_notifi_mute), screen.findPreference("checkBoxMuteSound").getSummary());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("checkBoxMuteSound", true));
        assertEquals(app.getString(R.string.setting_notifi_donot_mute), screen.findPreference("checkBoxMuteSound").getSummary());
    }

    @Test
    public void specialScreenLockSwitchShowsTheButtonThatCreatesAPattern() {
        SpecialPreferencesFragment screen = open(SpecialPreferencesFragment.class);
        Preference button = screen.findPreference("btnSetLockScreen");
        assertFalse(button.isVisible());
        tap(screen.findPreference("chkSetLockScreen"));
        assertTrue(prefs.getBoolean("chkSetLockScreen", false));
        assertTrue(button.isVisible());
        tap(button);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(ptLockValidateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("com.selvitro.backgroundcapturecamera.action.Create", create.getAction());
    }

    @Test
    public void specialScreenLocationSwitchAsksForLocationAndGoesOffWhenRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        SpecialPreferencesFragment screen = open(SpecialPreferencesFragment.class);
        SwitchPreferenceCompat location = screen.findPreference("checkBoxAddLocation");
        tap(location);
        assertFalse(location.isChecked());
        tap(location);
        assertTrue(location.isChecked());
        assertTrue(Arrays.asList(PermissionsUtil.GetPermissionStringsSnapshotting(app)).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(5101, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("checkBoxAddLocation", true));
        assertEquals(app.getString(R.string.setting_special_hide_location), location.getSummary());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
        tap(location);
        assertFalse(location.isChecked());
    }

    @Test
    public void driveScreenKeepsTheUploadInterval() {
        DrivePreferencesFragment screen = open(DrivePreferencesFragment.class);
        ListPreference interval = screen.findPreference("listDriveUploadInterval");
        pick(interval, "10000");
        assertEquals("10000", prefs.getString("listDriveUploadInterval", null));
        assertEquals(entryOf(interval, "10000"), interval.getSummary());
    }

    @Test
    public void babyMonitorScreenSwitchesToTheParentsViewerAndOffersSendVideo() {
        BabyMonitorPreferencesFragment screen = open(BabyMonitorPreferencesFragment.class);
        tap(screen.findPreference("chkConfig"));
        assertTrue(prefs.getBoolean("chkConfig", false));
        assertEquals("Parents Viewer", screen.findPreference("chkConfig").getSummary());
        // in stream mode Start reads the role from "Send video"
        tap(screen.findPreference("SwitchWebRTCSendVideo"));
        assertFalse(prefs.getBoolean("SwitchWebRTCSendVideo", true));
    }

    @Test
    public void aboutScreenSavesInSubFoldersAndShowsTheVersion() {
        AboutPreferencesFragment screen = open(AboutPreferencesFragment.class);
        tap(screen.findPreference("chkSaveOnSubDirectory"));
        assertTrue(prefs.getBoolean("chkSaveOnSubDirectory", false));
        assertEquals("Save on Movies sub-directory", screen.findPreference("chkSaveOnSubDirectory").getSummary());
        assertEquals("the manifest's version", "1.0", screen.findPreference("pref_version_number").getSummary());
    }
}
