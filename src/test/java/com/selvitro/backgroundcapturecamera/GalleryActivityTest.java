package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.PermissionsProj.ScreenSlidePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;

/** The launcher opens the main screen, bound to the running service; its menu reaches each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class GalleryActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private ActivityController<GalleryActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GalleryActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void launcherShowsTheCameraScreenBoundToTheServiceAndTheMenuReachesEachScreen() {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
        GalleryActivity activity = launch().get();

        Fragment camera = activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        assertTrue(camera instanceof CameraMainServiceFragment);
        assertTrue(MainService.IS_ACTIVITY_RUNNING);
        assertNotNull(((CameraMainServiceFragment) camera).mBoundService);

        int[] ids = {R.id.nav_videos, R.id.nav_photos, R.id.nav_drive,
                R.id.nav_settings, R.id.nav_classic_record, R.id.nav_classic_snapshot, R.id.nav_classic_motion, R.id.nav_filter_camera, R.id.nav_baby_monitor, R.id.nav_camera};
        Class<?>[] screens = {GalleryFragment.class, ImageGalleryFragment.class, GoogleGalleryFragment.class, SettingsFragment.class, CameraFragment.class,
                CameraSnapshotFragment.class, CameraMotionDetectionFragment.class, CameraFilterFragment.class, BabyMonitorFragment.class, CameraMainServiceFragment.class};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < ids.length; i++) {
            assertTrue(shadow.clickMenuItem(ids[i]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container).getClass());
        }
    }

    @Test
    public void cameraChosenAgainOnTheCameraScreenLeavesItWorking() {
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        GalleryActivity activity = (GalleryActivity) screen.requireActivity();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_camera));
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen polls the service

        assertSame(screen, activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container));
        assertTrue(MainService.IS_ACTIVITY_RUNNING);
        MainService service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        assertEquals(MainServiceTimeStampEnum.MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
        assertTrue(activity.findViewById(R.id.btnRecordingCamera).isEnabled());
    }

    @Test
    public void firstStartOpensTheWizardAndALockAsksForThePattern() {
        ActivityController<GalleryActivity> controller = launch();
        Intent wizard = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ScreenSlidePagerActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("INIT", wizard.getStringExtra("TYPE"));
        shadowOf(controller.get()).receiveResult(wizard, Activity.RESULT_OK, new Intent());
        assertTrue(prefs.getBoolean(GalleryActivity.PREF_WIZARD_DONE, false));

        prefs.edit().putString(app.getString(R.string.lockString), "012").putBoolean("chkSetLockScreen", true).commit();
        controller = launch();
        Intent lock = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ptLockValidateActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.selvitro.backgroundcapturecamera.action.Validate", lock.getAction());
        assertNull("the camera screen waits for the pattern", controller.get().getSupportFragmentManager().findFragmentById(R.id.gallery_container));
        shadowOf(controller.get()).receiveResult(lock, Activity.RESULT_CANCELED, null);
        assertTrue("no pattern, no app", controller.get().isFinishing());
    }

    @Test
    public void thePatternPassedStartsTheCameraScreenAndWithTheLockOffNoneIsAsked() {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putString(app.getString(R.string.lockString), "012")
                .putBoolean("chkSetLockScreen", true).commit();
        ActivityController<GalleryActivity> controller = launch();
        Intent lock = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ptLockValidateActivity.class.getName(), lock.getComponent().getClassName());
        shadowOf(controller.get()).receiveResult(lock, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof CameraMainServiceFragment);

        // the switch turned off, the pattern still stored: the next start asks for none
        prefs.edit().putBoolean("chkSetLockScreen", false).commit();
        controller = launch();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof CameraMainServiceFragment);
    }

    @Test
    public void theChosenLanguageShowsAfterARestart() {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putString("listprefLanguages", "pt-BR").commit();
        GalleryActivity activity = launch().get();
        assertEquals("Iniciar gravação", ((Button) activity.findViewById(R.id.btnRecordingCamera)).getText().toString());
        assertEquals("the title bar too", "Gravador de Vídeo em Segundo Plano", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void hideFromTaskBarTurnedOffBringsTheTaskBackToRecentApps() {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        task.setExcludeFromRecents(true); // as an earlier start with the switch on left it
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("chkHideFromTaskBar", false).commit();
        launch();
        assertFalse(shadowOf(task).isExcludedFromRecents());
    }

    @Test
    public void theStoredThemeGivesTheScreensItsNightModeAndTheScreenLeavesRecentApps() {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(app.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putString("settings_darkMode", "3").commit();
        // screens of earlier tests in this JVM are still registered with AppCompat, which would recreate them in night mode
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        ActivityController<GalleryActivity> controller = launch();
        try {
            GalleryActivity activity = controller.get();
            Fragment camera = activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
            assertEquals(Configuration.UI_MODE_NIGHT_YES,
                    camera.requireView().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            assertTrue("Hide from recent apps is on by default", shadowOf(task).isExcludedFromRecents());
        } finally {
            controller.pause().stop().destroy(); // a screen left in night mode would be recreated by the next change
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
