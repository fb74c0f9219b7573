package com.selvitro.backgroundcapturecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: a started service of the app is created at once,
 * its binder answers later binds, and each start command reaches it on the main looper, as Android
 * does. Use with {@code @Config(shadows = ServiceHost.class)}.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {
    public static final Map<Class<?>, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static int startId;
    /** Each hosted service's latest start id, which stopSelfResult names to stop it. */
    private static final Map<Class<?>, Integer> LAST_START = new HashMap<>();

    /**
     * The device the tests run on: the app not in front, the permissions the manifest asks for granted and a
     * Camera2 back camera "0" (hardware level FULL). Returns the camera's shadow, for a test's further keys.
     */
    public static ShadowCameraCharacteristics device(Application app) throws PackageManager.NameNotFoundException {
        MainService.IS_ACTIVITY_RUNNING = false; // each test is a new process; the JVM keeps the statics
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowBack = Shadow.extract(back);
        shadowBack.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowBack.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        return shadowBack;
    }

    /** Start commands reach the service on the main looper, and run on its background thread. */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ServiceController<? extends Service> service = RUNNING.get(MainService.class);
            if (service != null && ((MainService) service.get()).mBackgroundHandler != null) {
                shadowOf(((MainService) service.get()).mBackgroundHandler.getLooper()).idle();
            }
        }
    }

    /** The main screen, as the launcher opens it (the wizard done), once its preview has run. */
    public static CameraMainServiceFragment mainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen polls: the preview runs
        return (CameraMainServiceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return host(service, super.startService(service));
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        // the framework's startForegroundService goes through startService above, which hosts it once
        return super.startForegroundService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        ServiceController<? extends Service> controller = RUNNING.remove(serviceClass(service));
        if (controller != null) {
            controller.destroy();
        }
        return super.stopService(service);
    }

    /**
     * A service that stops itself is destroyed on the main looper, as stopService does it, so the next start
     * creates it again. Set for every test in robolectric.properties; it acts on the services hosted here.
     */
    @Implements(Service.class)
    public static class SelfStop extends ShadowService {
        @RealObject
        private Service service;

        @Implementation
        @Override
        protected void stopSelf() {
            super.stopSelf();
            stopHosted();
        }

        @Implementation
        @Override
        protected boolean stopSelfResult(int startId) {
            super.stopSelfResult(startId);
            return Integer.valueOf(startId).equals(LAST_START.get(service.getClass())) && stopHosted();
        }

        private boolean stopHosted() {
            ServiceController<? extends Service> controller = RUNNING.get(service.getClass());
            if (controller == null || controller.get() != service) {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (RUNNING.remove(service.getClass(), controller)) {
                    controller.destroy();
                }
            });
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null
                    : (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static ComponentName host(Intent intent, ComponentName name) {
        Class<? extends Service> cls = serviceClass(intent);
        if (cls == null) {
            return name;
        }
        ServiceController<? extends Service> controller = RUNNING.get(cls);
        // a new test has a new application: the services of the last one are gone
        if (controller == null || controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
            controller = Robolectric.buildService(cls, intent).create();
            RUNNING.put(cls, controller);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    intent.getComponent(), controller.get().onBind(intent));
        }
        ServiceController<? extends Service> started = controller;
        int id = ++startId;
        LAST_START.put(cls, id);
        new Handler(Looper.getMainLooper()).post(() -> started.withIntent(intent).startCommand(0, id));
        return intent.getComponent();
    }
}
