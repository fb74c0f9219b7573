package com.selvitro.backgroundcapturecamera.PermissionsProj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selvitro.backgroundcapturecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The permission wizard: with its permissions granted the first page moves on to the next, and the agreement
 * page (where a first start opens it) closes the wizard with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionWizardTest {

    @Test
    public void pagesAdvanceAndAgreementReturnsOk() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_TIRAMISU);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_P);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Common.REQUIRED_SDK_PERMISSIONS_For_M);
        ScreenSlidePagerActivity wizard = Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup().get();
        assertEquals(0, wizard.viewPager.getCurrentItem());
        wizard.pagerAdapter.FirstFragmentPage.requireView().findViewById(R.id.btnPermissionReq).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, wizard.viewPager.getCurrentItem());

        Intent init = new Intent(RuntimeEnvironment.getApplication(), ScreenSlidePagerActivity.class).putExtra("TYPE", "INIT");
        ScreenSlidePagerActivity first = Robolectric.buildActivity(ScreenSlidePagerActivity.class, init).setup().get();
        assertEquals(5, first.viewPager.getCurrentItem());
        ShadowLooper.idleMainLooper();
        first.findViewById(R.id.btnAgreeToTerms).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
    }
}
