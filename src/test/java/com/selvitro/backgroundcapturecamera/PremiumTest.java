package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBilling;
import com.selvitro.backgroundcapturecamera.Adapter.InAppSelectorAcitivty;
import com.selvitro.backgroundcapturecamera.Settings.AboutPreferencesFragment;
import com.selvitro.backgroundcapturecamera.utils.RateThisApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/** The purchase screen, the premium gates, ads, rating and the crash filter. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private BVRApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        MainService.IS_ACTIVITY_RUNNING = false;
        app = (BVRApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
    }

    @After
    public void tearDown() {
        RateThisApp.sConfig = new RateThisApp.Config(7, 10);
    }

    @Test
    public void purchaseScreenOffersBothAndAPurchaseTheKeyCannotVerifyIsNotGranted() throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals("the store answered: nothing owned", false, prefs.getBoolean("Is_ExPrime", true));
        assertEquals(GalleryActivity.SKU_PREMIUM, activity.productDetails.getProductId());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_premium));
        Intent selector = shadowOf(activity).getNextStartedActivity();
        InAppSelectorAcitivty screen = Robolectric.buildActivity(InAppSelectorAcitivty.class, selector).setup().get();
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        assertEquals("one-time, monthly, manage, subscriptions center", 4, list.getAdapter().getItemCount());

        // Test code reports a purchase the store never signed: the code's own check refuses it.
        List<Purchase> purchases = new ArrayList<>(Collections.singletonList(new Purchase(
                "{\"productId\":\"premium\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":false}", "bad")));
        activity.playDonateClient.onPurchasesUpdated(TestBilling.ok(), purchases);
        assertFalse(prefs.getBoolean("Is_ExPrime", false));
        assertTrue(activity.playDonateClient.IsSKUApproved != 2);
    }

    @Test
    public void unpaidGatesOpenOnlyInsideTheTrial() {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        prefs.edit().putLong("FirstActivationTimeBaby", SystemClock.elapsedRealtime()).commit();
        assertTrue(service.EligableForPremiumContentBaby());
        prefs.edit().putLong("FirstActivationTimeBaby", SystemClock.elapsedRealtime() - 604800001L).commit();
        assertFalse(service.EligableForPremiumContentBaby());
    }

    @Test
    public void appOpenAdsWaitADayAndNeverComeForPremium() {
        assertNull("first start: no ads for 24 h", app.appOpenAdManager);
        assertFalse(app.showOpenAds);

        prefs.edit().putLong("FirstActivationOpenAds", SystemClock.elapsedRealtime() - 25 * 3600000L).commit();
        app.onCreate();
        assertNotNull(app.appOpenAdManager);

        prefs.edit().putBoolean("Is_ExPrime", true).commit();
        app.appOpenAdManager = null;
        app.onCreate();
        assertNull(app.appOpenAdManager);
        assertFalse(app.showOpenAds);
    }

    @Test
    public void rateDialogComesOnceTheCountsAreMet() {
        Robolectric.buildActivity(GalleryActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        RateThisApp.sConfig = new RateThisApp.Config(0, 0);
        Robolectric.buildActivity(GalleryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutOpensThePrivacyPolicy() throws Exception {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        AboutPreferencesFragment about = new AboutPreferencesFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.gallery_container, about).commitNow();
        about.findPreference("permission_privacy_declaration").performClick();
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void crashFilterSwallowsItsThreeKindsAndForwardsTheRest() {
        List<Throwable> forwarded = new ArrayList<>();
        app.defaultUncaughtExceptionHandler = (thread, e) -> forwarded.add(e);
        app.handler.uncaughtException(new Thread("main"), new CannotDeliverBroadcastException());
        app.handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new TimeoutException());
        app.handler.uncaughtException(new Thread("main"), new IllegalAccessError("Illegal class access: x"));
        assertTrue(forwarded.isEmpty());
        RuntimeException other = new RuntimeException("boom");
        app.handler.uncaughtException(new Thread("main"), other);
        assertEquals(Collections.singletonList(other), forwarded);
    }

    /** Named as the platform's hidden RemoteServiceException$CannotDeliverBroadcastException, which android-all 15 lacks. */
    private static final class CannotDeliverBroadcastException extends RuntimeException {
    }
}
