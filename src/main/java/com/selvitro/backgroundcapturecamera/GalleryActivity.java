package com.selvitro.backgroundcapturecamera;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.ProductDetails;
import com.selvitro.backgroundcapturecamera.Adapter.InAppSelectorAcitivty;
import com.selvitro.backgroundcapturecamera.PermissionsProj.ScreenSlidePagerActivity;
import com.selvitro.backgroundcapturecamera.Settings.DrivePreferencesFragment;
import com.selvitro.backgroundcapturecamera.utils.RateThisApp;

import java.util.List;

/**
 * The launcher's main screen. It hosts the app's screens, the main camera screen first, and the
 * options menu switches between them. On the first start it opens the permission wizard, and while the
 * pattern lock is on it asks for the pattern before the camera screen starts. PlayDonateClient reports the
 * purchases to it; without a purchase it shows ads.
 */
public class GalleryActivity extends AppCompatActivity implements PlayDonateClient.DonateClientListener {
    public static final int REQUEST_WIZARD = 3011;
    public static final int REQUEST_LOCK = 3012;
    public static final int REQUEST_PREMIUM = 3013;
    /**
     * The store's product ids of the one-time purchase and of the monthly subscription.
     */
    public static final String SKU_PREMIUM = "premium";
    public static final String SKU_PREMIUM_SUBSCRIPTION = "premium_monthly";
    /**
     * Set once the permission wizard has returned RESULT_OK; until then every start opens it. The
     * settings' reset keeps this key.
     */
    public static final String PREF_WIZARD_DONE = "IsWizardCalledEver";

    /**
     * The in-app product PlayDonateClient$6 found, or null.
     */
    public ProductDetails productDetails;
    public Constants.AdsStatus mAdsStatus;
    public SharedPreferences mSharedPreferences;
    public int currentScreen;
    public PlayDonateClient playDonateClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ApplyNightMode();
        super.onCreate(savedInstanceState);
        // "Light, blue" and "Light, grey" lay their colours over this screen's theme, as the theme's screen does
        String theme = mSharedPreferences.getString("settings_darkMode", "0");
        if (theme.equals("1") || theme.equals("2")) {
            getTheme().applyStyle(theme.equals("1") ? R.style.OverlayPrimaryColorOldBlue : R.style.OverlayPrimaryColorGrey, true);
        }
        ApplyLanguage();
        setTitle(R.string.app_name); // the manifest's label was taken before the chosen language
        setContentView(R.layout.activity_gallery);
        // the task leaves the recent apps while the switch is on, and comes back when it is off
        List<ActivityManager.AppTask> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getAppTasks();
        if (!tasks.isEmpty()) {
            tasks.get(0).setExcludeFromRecents(mSharedPreferences.getBoolean("chkHideFromTaskBar", true));
        }
        mAdsStatus = IsPremium() ? Constants.AdsStatus.AdsFree : Constants.AdsStatus.Real;
        playDonateClient = new PlayDonateClient(this, this, SKU_PREMIUM, SKU_PREMIUM_SUBSCRIPTION);

        if (savedInstanceState == null) {
            if (!mSharedPreferences.getBoolean(PREF_WIZARD_DONE, false)) {
                ShowScreen(R.id.nav_camera);
                Intent wizard = new Intent(this, ScreenSlidePagerActivity.class);
                wizard.putExtra("TYPE", "INIT");
                startActivityForResult(wizard, REQUEST_WIZARD);
            } else if (mSharedPreferences.getBoolean("chkSetLockScreen", false)
                    && !mSharedPreferences.getString(getString(R.string.lockString), "").isEmpty()) {
                // the camera screen starts once the pattern is passed (onActivityResult)
                Intent lock = new Intent(this, ptLockValidateActivity.class);
                lock.setAction("com.selvitro.backgroundcapturecamera.action.Validate");
                startActivityForResult(lock, REQUEST_LOCK);
            } else {
                ShowScreen(R.id.nav_camera);
                if (RateThisApp.shouldShowRateDialog()) {
                    ShowRateDialog();
                }
            }
        }
    }

    /**
     * The stored theme (settings_darkMode) as its screen sets it on a change: "0" to "2" light, "3" dark, "4" by
     * the time of day, "5" as the system (these three not on API 24 and 25). Set before the screen is created.
     */
    private void ApplyNightMode() {
        String theme = mSharedPreferences.getString("settings_darkMode", "0");
        if (theme.equals("0") || theme.equals("1") || theme.equals("2")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            switch (theme) {
                case "3":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case "4":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                    break;
                case "5":
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }
    }

    /**
     * The stored language (listprefLanguages) at each start, as SettingsFragment.SetLanguage sets it on a change:
     * "pt-BR" becomes Locale("pt", "BR"), a tag without a dash a language-only locale.
     */
    private void ApplyLanguage() {
        String lang = mSharedPreferences.getString("listprefLanguages", null);
        if (lang == null) {
            return; // never chosen: the device's language
        }
        SettingsFragment.ApplyLanguage(getResources(), lang);
    }

    /**
     * Asks for a rating in the store.
     */
    public void ShowRateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_this_app_title)
                .setMessage(R.string.rate_this_app_message)
                .setPositiveButton(R.string.rate_this_app_rate, (dialog, which) -> startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))))
                .setNegativeButton(R.string.rate_this_app_later, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WIZARD && resultCode == RESULT_OK) {
            mSharedPreferences.edit().putBoolean(PREF_WIZARD_DONE, true).apply();
        } else if (requestCode == REQUEST_LOCK && resultCode != RESULT_OK) {
            // Leaving the lock screen without the right pattern closes the app.
            finish();
        } else if (requestCode == REQUEST_LOCK) {
            ShowScreen(R.id.nav_camera);
        } else if (requestCode == REQUEST_PREMIUM && resultCode == RESULT_OK && data != null) {
            // The purchase screen's rows 0 and 1: the one-time purchase and the subscription.
            int position = data.getIntExtra("position", -1);
            if (position == 0) {
                playDonateClient.launchPurchaseFlow();
            } else if (position == 1) {
                playDonateClient.launchPurchaseSUBFlow();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_premium) {
            // A subscriber gets the rows that manage the subscription.
            Intent premium = new Intent(this, InAppSelectorAcitivty.class);
            if (mSharedPreferences.getBoolean("Is_ExSUB", false)) {
                premium.putExtra("SubscribtionSKU", SKU_PREMIUM_SUBSCRIPTION);
            }
            startActivityForResult(premium, REQUEST_PREMIUM);
            return true;
        }
        if (ShowScreen(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the screen of a menu id into the container, unless it is shown there already. Returns false for an id
     * that names no screen.
     */
    public boolean ShowScreen(int id) {
        if (id == currentScreen && getSupportFragmentManager().findFragmentById(R.id.gallery_container) != null) {
            return true; // the screen shown stays as it is
        }
        Fragment fragment;
        switch (id) {
            case R.id.nav_camera:
                fragment = new CameraMainServiceFragment();
                break;
            case R.id.nav_videos:
                GalleryFragment galleryFragment = new GalleryFragment();
                galleryFragment.mAdsStatus = mAdsStatus;
                fragment = galleryFragment;
                break;
            case R.id.nav_photos:
                fragment = new ImageGalleryFragment();
                break;
            case R.id.nav_drive:
                fragment = new GoogleGalleryFragment();
                break;
            case R.id.nav_settings:
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.mAdsStatus = mAdsStatus;
                fragment = settingsFragment;
                break;
            case R.id.nav_classic_record:
                fragment = new CameraFragment();
                break;
            case R.id.nav_classic_snapshot:
                fragment = new CameraSnapshotFragment();
                break;
            case R.id.nav_classic_motion:
                fragment = new CameraMotionDetectionFragment();
                break;
            case R.id.nav_filter_camera:
                fragment = new CameraFilterFragment();
                break;
            case R.id.nav_baby_monitor:
                fragment = new BabyMonitorFragment();
                break;
            default:
                return false;
        }
        currentScreen = id;
        getSupportFragmentManager().beginTransaction().replace(R.id.gallery_container, fragment).commit();
        return true;
    }

    /**
     * Hands the ads status to the Drive settings screen when the settings open it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DrivePreferencesFragment) {
            ((DrivePreferencesFragment) fragment).mAdsStatus = mAdsStatus;
        }
    }

    public boolean IsPremium() {
        return mSharedPreferences.getBoolean("Is_ExPrime", false) || mSharedPreferences.getBoolean("Is_ExSUB", false);
    }

    /**
     * The camera screens call this after a recording or a snapshot. Without a purchase it goes
     * through the app's ad manager, which loads an ad first when none is ready.
     */
    public void ShowInterstitialAds() {
        if (mAdsStatus != Constants.AdsStatus.Real) {
            return;
        }
        BVRApplication application = (BVRApplication) getApplication();
        if (application.appOpenAdManager != null) {
            application.appOpenAdManager.showAdIfAvailable(this, new BVRApplication.OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }
    }

    /**
     * PlayDonateClient's answer: whether the in-app item and the subscription are owned. The
     * premium gates all over the app read these two settings.
     */
    public void acknowledgedPurchase(boolean IsSKUApproved, boolean IsSUBSApproved) {
        mSharedPreferences.edit().putBoolean("Is_ExPrime", IsSKUApproved).putBoolean("Is_ExSUB", IsSUBSApproved).apply();
        mAdsStatus = IsPremium() ? Constants.AdsStatus.AdsFree : Constants.AdsStatus.Real;
    }
}
