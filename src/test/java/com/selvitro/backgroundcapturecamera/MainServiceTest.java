package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowService;

/** A screen starts, binds and commands the service; the preview runs in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private static Intent action(Application app, String name) {
        return new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action." + name);
    }

    @Test
    public void previewRunsInTheForegroundUntilStopAndKill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowBack = Shadow.extract(back);
        shadowBack.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowBack.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);

        // As the screens do: FakeBind creates the service, StartAndBind binds to it.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class, action(app, "FakeBind"));
        controller.create().startCommand(0, 1);
        assertTrue(MainService.IS_ACTIVITY_RUNNING);
        MainService service = ((MainService.MyBinder) controller.get().onBind(action(app, "StartAndBind"))).getService();

        service.StartForegroundFromGUI(false);
        controller.withIntent(action(app, "StartPreviewService")).startCommand(0, 2);
        shadowOf(service.mBackgroundHandler.getLooper()).idle();

        ShadowService shadowService = shadowOf(service);
        assertEquals(3840, shadowService.getLastForegroundNotificationId());
        assertNotNull(shadowService.getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA, service.getForegroundServiceType());
        assertEquals("declared in the manifest", ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
                app.getPackageManager().getServiceInfo(new ComponentName(app, MainService.class), 0).getForegroundServiceType());
        assertEquals(MainServiceTimeStampEnum.MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
        assertTrue("Camera2 on a full-level camera", service.IsCamera2);
        assertEquals("0", service.camFromRef);
        assertNotNull("the camera opened and its preview session is configured", service.mPreviewSession);

        controller.withIntent(action(app, "StopAndKill")).startCommand(0, 3);
        shadowOf(service.mBackgroundHandler.getLooper()).idle();
        assertTrue(shadowService.isStoppedBySelf());
        assertTrue(shadowService.isForegroundStopped());
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Stopped, service.getTimestamp().mEnmState);
    }

    @Test
    public void notificationTakesTheChosenIconAndLockScreenVisibility() {
        Application app = RuntimeEnvironment.getApplication();
        // "Clock"; "Hide from the lock screen" is on and "Show the notification" off by default
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_notificationicon", "1").commit();
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class, action(app, "FakeBind"));
        controller.create().startCommand(0, 1);
        MainService service = controller.get();
        service.StartForegroundFromGUI(false);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.ic_notification_clock, notification.getSmallIcon().getResId());
        assertEquals(Notification.VISIBILITY_SECRET, notification.visibility);
        assertEquals(Notification.PRIORITY_MIN, notification.priority);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_notificationicon", "2")
                .putBoolean("chkHideFromLockScreen", false).putBoolean("checkBoxNotification", true).commit();
        service.updateNotification();
        notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3840);
        assertEquals(R.drawable.ic_notification_settings, notification.getSmallIcon().getResId());
        assertEquals(Notification.VISIBILITY_PUBLIC, notification.visibility);
        assertEquals(Notification.PRIORITY_DEFAULT, notification.priority);
    }
}
