package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.media.MediaRecorder;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Jobs B4 and B5: motion detection saves pictures of motion; the audio sensor records on loud sound. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MotionAudioServiceTest.Microphone.class)
public class MotionAudioServiceTest {

    /** The microphone's level, which the host's recorder does not measure. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static int level;

        @Implementation
        protected int getMaxAmplitude() {
            return level;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED) // the battery a recording checks
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private MainService start(String action) {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class,
                new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.FakeBind"));
        controller.create().startCommand(0, 1);
        controller.withIntent(new Intent(app, MainService.class)
                .setAction("com.selvitro.backgroundcapturecamera.action." + action)).startCommand(0, 2);
        MainService service = controller.get();
        shadowOf(service.mBackgroundHandler.getLooper()).idle();
        return service;
    }

    private static byte[] frame(boolean withBlock) {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, 640 * 480, (byte) 60);
        if (withBlock) {
            for (int y = 100; y < 300; y++) {
                Arrays.fill(nv21, y * 640 + 200, y * 640 + 400, (byte) 220);
            }
        }
        return nv21;
    }

    private int savedPictures(MainService service) {
        shadowOf(service.mSecondBackgroundHandler.getLooper()).idle();
        File[] files = service.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void motionModeSavesAPictureForDifferingFramesAndNoneForEqualOnesAndRecordsForItsTime() {
        // Settings as a user leaves them (Luma detector, "Default" pixel threshold), no start delay,
        // pictures kept in the app's hidden storage; a recording on motion (premium: a test-code purchase).
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_motion_time_before_starting", "0")
                .putBoolean("checkBoxSaveOnHiddenInternal", true)
                .putBoolean("chkmotionrecordvideo", true).putBoolean("Is_ExPrime", true).commit();
        MainService service = start("StartMotionDetection");
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);

        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(false), 640, 480);
        assertEquals("a still scene saves nothing", 0, savedPictures(service));

        service.OnMotionFrame(frame(true), 640, 480);
        assertEquals("a block moved into the scene is saved once", 1, savedPictures(service));

        // it records, and after "Stop recording after" (listMotionprefMaxtime, a minute) detects again
        shadowOf(service.mBackgroundHandler.getLooper()).idle();
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording, service.getTimestamp().mEnmState);
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);
    }

    @Test
    public void audioSensorRecordsAboveTheThresholdAndNotBelow() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_audio_sensor_threshold", "2000")
                .putBoolean("chkaudiosensorvideoondetection", true).commit();
        Microphone.level = 800;
        MainService service = start("StartAudioSensorService");
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);

        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("quiet: no recording", MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);

        Microphone.level = 6000;
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("loud: it records", MainServiceTimeStampEnum.MainServiceState.Recording, service.getTimestamp().mEnmState);
        assertNotNull(service.mMediaRecorder);

        // after "Stop recording after" (listAudioDetectionprefMaxtime, a minute) it listens again
        Microphone.level = 800;
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);
    }
}
