package com.selvitro.backgroundcapturecamera.PermissionsProj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;

import com.selvitro.backgroundcapturecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The permission wizard: with its permissions granted each page's button moves on to the next page up to the
 * agreement page, and the agreement page (where a first start opens it) closes the wizard with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionWizardTest {

    @Test
    public void pagesAdvanceAndAgreementReturnsOk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_TIRAMISU);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_P);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_M);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        ScreenSlidePagerActivity wizard = Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup().get();
        // Each page's own button: permissions, overlay, battery, location, auto-start; then the agreement page.
        int[] buttons = {R.id.btnPermissionReq, R.id.btnApproveOverlay, R.id.btnBatteryOpt, R.id.btnAgreeToLocation, R.id.btnRequestUnued};
        for (int page = 0; page < buttons.length; page++) {
            assertEquals(page, wizard.viewPager.getCurrentItem());
            wizard.findViewById(buttons[page]).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5, wizard.viewPager.getCurrentItem());

        Intent init = new Intent(RuntimeEnvironment.getApplication(), ScreenSlidePagerActivity.class).putExtra("TYPE", "INIT");
        ScreenSlidePagerActivity first = Robolectric.buildActivity(ScreenSlidePagerActivity.class, init).setup().get();
        assertEquals(5, first.viewPager.getCurrentItem());
        ShadowLooper.idleMainLooper();
        first.findViewById(R.id.btnAgreeToTerms).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
    }

    @Test
    public void aRecreatedWizardStillMovesOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_TIRAMISU);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_P);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_M);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ScreenSlidePagerActivity> controller = Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup();
        controller.get().findViewById(R.id.btnPermissionReq).performClick();
        ShadowLooper.idleMainLooper();
        // A rotation: the pager restores its pages from the saved state.
        ScreenSlidePagerActivity wizard = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, wizard.viewPager.getCurrentItem());
        wizard.findViewById(R.id.btnApproveOverlay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, wizard.viewPager.getCurrentItem());
    }
}
