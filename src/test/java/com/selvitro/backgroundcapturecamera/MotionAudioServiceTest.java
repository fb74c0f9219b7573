package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.media.MediaRecorder;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.webrtccall.YUVConvertUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Motion detection saves pictures of motion, also through the OpenCV and ML detection modes; the
 * audio sensor records on loud sound. The camera answers still captures with JPEGs of a grey scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MotionAudioServiceTest.Microphone.class, MotionAudioServiceTest.Jpeg.class, ServiceHost.class,
        CameraStandIn.class, CameraStandIn.Reader.class})
public class MotionAudioServiceTest {

    /** The microphone's level, which the host's recorder does not measure. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static int level;

        @Implementation
        protected int getMaxAmplitude() {
            return level;
        }

        /** As Android does without the microphone permission. */
        @Implementation
        protected void setAudioSource(int source) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("setAudioSource failed.");
            }
            super.setAudioSource(source);
        }
    }

    /** The host's JPEG encoder of a YUV frame, which Robolectric's YuvImage lacks (it writes nothing). */
    @Implements(YuvImage.class)
    public static class Jpeg {
        @RealObject
        YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            return new YUVConvertUtil(null).yuv_nv21_2_Bitmap(image.getYuvData(), image.getWidth(), image.getHeight(), 0)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED) // the battery a recording checks
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Bitmap scene = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.GRAY);
        CameraStandIn.reset(scene);
        Microphone.level = 0;
    }

    /** Settings as a user leaves them, no start delay, pictures and videos kept in the app's hidden storage. */
    private SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("settings_motion_time_before_starting", "0")
                .putBoolean("checkBoxSaveOnHiddenInternal", true);
    }

    /** A recording on motion (premium: a test-code purchase). */
    private SharedPreferences.Editor recordingOnMotion() {
        return settings().putBoolean("chkmotionrecordvideo", true).putBoolean("Is_ExPrime", true);
    }

    private static MainService hosted() {
        return (MainService) ServiceHost.RUNNING.get(MainService.class).get();
    }

    /** Commands reach the service on the main looper and run on its background thread, as do the camera's answers. */
    private static void idle(MainService service) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(service.mBackgroundHandler.getLooper()).idle();
        }
    }

    /** Time passes on the service's thread. */
    private static void wait(MainService service, int seconds) {
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(seconds));
        idle(service);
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
        return saved(service, ".jpg").length;
    }

    private static File[] saved(MainService service, String extension) {
        if (service.mSecondBackgroundHandler != null) {
            shadowOf(service.mSecondBackgroundHandler.getLooper()).idle();
        }
        File[] files = service.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? new File[0] : files;
    }

    @Test
    public void motionModeSavesAPictureForDifferingFramesAndNoneForEqualOnesAndRecordsForItsTime() {
        // (Luma detector, "Default" pixel threshold)
        recordingOnMotion().commit();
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
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection, service.getTimestamp().mEnmState);
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);
    }

    @Test
    public void detectionStartedAgainAfterFramesOfAnotherSizeKeepsItsSensitivity() {
        recordingOnMotion().commit();
        MainService service = start("StartMotionDetection");
        service.OnMotionFrame(new byte[1280 * 960 * 3 / 2], 1280, 960);
        service.onStartCommand(new Intent(app, MainService.class)
                .setAction("com.selvitro.backgroundcapturecamera.action.StartMotionDetection"), 0, 3);
        idle(service);

        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(true), 640, 480);
        assertEquals("the moved block is as big as before", 1, savedPictures(service));
    }

    /** Detection with chkopencvenabled in the given mode; pictures in the app's hidden storage, no start delay. */
    private MainService startDetectionMode(String mode) {
        settings().putBoolean("chkopencvenabled", true).putString("listOpenCVDetectionMode", mode).commit();
        MainService service = start("StartMotionDetection");
        // past the first pictures' intervals (Snapshot interval, 5 s, for OpenCV; a second for ML)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return service;
    }

    /** frame(true) with its block orange (Y 158, U 39, V 197), as fire shows. */
    private static byte[] fire() {
        byte[] nv21 = frame(true);
        for (int y = 100; y < 300; y++) {
            Arrays.fill(nv21, y * 640 + 200, y * 640 + 400, (byte) 158);
            for (int x = 200; x < 400; x += 2) {
                nv21[640 * 480 + y / 2 * 640 + x] = (byte) 197;
                nv21[640 * 480 + y / 2 * 640 + x + 1] = (byte) 39;
            }
        }
        return nv21;
    }

    @Test
    public void openCVFireModeSavesAPictureOfFireAndNoneOfOtherMotion() {
        MainService service = startDetectionMode("4");
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(true), 640, 480);
        assertEquals("a grey block moving in is no fire: nothing is saved", 0, savedPictures(service));

        service.OnMotionFrame(fire(), 640, 480);
        assertEquals("an orange block is fire: it is saved", 1, savedPictures(service));
    }

    @Test
    public void mlLabelModeSavesAPictureOfAnObjectAndNoneOfAChangeOfLight() {
        MainService service = startDetectionMode("6");
        byte[] lightsOn = frame(false);
        Arrays.fill(lightsOn, 0, 640 * 480, (byte) 140);
        service.OnMotionFrame(frame(false), 640, 480);
        shadowOf(Looper.getMainLooper()).idle(); // the detector's result reaches its listener
        service.OnMotionFrame(lightsOn, 640, 480);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a brighter scene holds no object: nothing is saved", 0, savedPictures(service));

        service.OnMotionFrame(frame(true), 640, 480);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the block is an object: its picture is saved", 1, savedPictures(service));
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
        assertEquals("loud: it records", MainServiceTimeStampEnum.MainServiceState.AudioRecording, service.getTimestamp().mEnmState);
        assertNotNull(service.mMediaRecorder);

        // after "Stop recording after" (listAudioDetectionprefMaxtime, a minute) it listens again
        Microphone.level = 800;
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);
    }

    @Test
    public void theAudioSensorWithoutTheMicrophoneLeavesThePreviewRunningAndSaysSo() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainService service = start("StartPreviewService");
        idle(service);
        service.onStartCommand(new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.StartAudioSensorService"), 0, 3);
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
        assertNotNull(service.mPreviewSession);
        assertEquals(app.getString(R.string.camerafragment_rational_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordingStartedByMotionKeepsTheMainScreenInMotionModeAndStopsThere() {
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        recordingOnMotion().commit(); // after the screen's store query, which finds no purchase
        screen.bottomNavigationView.setSelectedItemId(R.id.bottombaritem_detection);
        screen.btnMotionDetectionCamera.performClick();
        MainService service = hosted();
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen polls

        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(true), 640, 480);
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection, service.getTimestamp().mEnmState);
        assertNotNull(service.mMediaRecorder);

        // the screen polls again: still the motion mode, its button stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CameraMainServiceFragment.PreviewMode.Motion, screen.previewModeEnm);
        assertEquals(View.VISIBLE, screen.btnMotionDetectionCamera.getVisibility());
        assertTrue(screen.btnMotionDetectionCamera.isEnabled());
        assertEquals(app.getString(R.string.camera_button_motiondetect_stop), screen.btnMotionDetectionCamera.getText().toString());
        screen.btnMotionDetectionCamera.performClick();
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);
        assertEquals("the video is saved", 1, saved(service, ".mp4").length);
    }

    @Test
    public void theMainScreensAudioModeStartsTheSensorWhichTakesAPictureOnASoundWithRecordingOffAndStaysThroughARecordingOn() {
        settings().putString("settings_audio_sensor_threshold", "2000").commit();
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        screen.bottomNavigationView.setSelectedItemId(R.id.bottombaritem_audio);
        assertEquals(View.VISIBLE, screen.btnAudioSensor.getVisibility());
        assertEquals(View.GONE, screen.btnRecordCamera.getVisibility());
        screen.btnAudioSensor.performClick();
        MainService service = hosted();
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);

        Microphone.level = 800;
        wait(service, 2);
        assertEquals("quiet: nothing", 0, savedPictures(service));
        Microphone.level = 6000;
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofMillis(300));
        Microphone.level = 800;
        idle(service);
        assertEquals("loud: a picture", 1, savedPictures(service));
        assertNull("and no recording", service.mMediaRecorder);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);

        // "Record video on sound": a loud sound records, the screen stays in Audio mode through it and after
        settings().putBoolean("chkaudiosensorvideoondetection", true).putString("listAudioDetectionprefMaxtime", "30000").commit();
        Microphone.level = 12000;
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofMillis(300));
        Microphone.level = 800;
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioRecording, service.getTimestamp().mEnmState);
        assertInAudioModeWithItsStopButton(screen);
        wait(service, 30); // listAudioDetectionprefMaxtime
        assertEquals(MainServiceTimeStampEnum.MainServiceState.AudioSensor, service.getTimestamp().mEnmState);
        assertEquals("the video is saved", 1, saved(service, ".mp4").length);
        assertInAudioModeWithItsStopButton(screen);
        screen.btnAudioSensor.performClick();
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
    }

    /** After the screen's next poll. */
    private void assertInAudioModeWithItsStopButton(CameraMainServiceFragment screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CameraMainServiceFragment.PreviewMode.Audio, screen.previewModeEnm);
        assertEquals(View.VISIBLE, screen.btnAudioSensor.getVisibility());
        assertEquals(app.getString(R.string.camera_button_audio_stop), screen.btnAudioSensor.getText().toString());
    }

    @Test
    public void noiseDuringDetectionSavesAPicture() {
        settings().putBoolean("chkaudiodetectionenabled", true).putString("settings_audio_sensor_threshold", "2000").commit();
        Microphone.level = 800;
        MainService service = start("StartMotionDetection");
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(false), 640, 480);
        wait(service, 2);
        assertEquals("a still, quiet scene: nothing", 0, savedPictures(service));

        Microphone.level = 6000;
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("a loud sound: the picture", 1, savedPictures(service));
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void burstAndFullResolutionTakeTheMotionPictureAsStillsOfTheSnapshotSize() {
        settings().putBoolean("chkmotionimageburst", true).putBoolean("chkmotionmaxresolutionimage", true)
                .putString("listprefBurst", "3").commit();
        MainService service = start("StartMotionDetection");
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(true), 640, 480);
        idle(service);

        File[] pictures = saved(service, ".jpg");
        assertEquals("a burst of listprefBurst", 3, pictures.length);
        Bitmap picture = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals("the camera's size, not the 640x480 frame", service.mPreviewSize.getWidth(), picture.getWidth());
        assertTrue(picture.getWidth() > 640);
    }

    @Test
    public void aRecordingOnMotionSavesAnImageFirstDetectsWhileRecordingAndSplits() {
        recordingOnMotion().putBoolean("chkmotionimagecapture", false).putBoolean("chkmotionsaveimagebeforerecording", true)
                .putBoolean("chkmotionwhilevideorecording", true).putString("listMotioncamera2stopafterlastmotion", "10000")
                .putString("listMotionprefMaxtime", "600000").putString("listMotionprefSplittime", "30000").commit();
        MainService service = start("StartMotionDetection");
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(true), 640, 480);
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection, service.getTimestamp().mEnmState);
        assertEquals("the image before recording", 1, savedPictures(service));

        // motion while recording keeps it going; 10 s after the last motion it ends and detection goes on
        wait(service, 8);
        service.OnMotionFrame(frame(false), 640, 480);
        wait(service, 8);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection, service.getTimestamp().mEnmState);
        wait(service, 3);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
        assertEquals(1, saved(service, ".mp4").length);

        // without detecting while recording, it ends at the split time (before the max time)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chkmotionwhilevideorecording", false).commit();
        service.OnMotionFrame(frame(false), 640, 480);
        service.OnMotionFrame(frame(true), 640, 480);
        idle(service);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection, service.getTimestamp().mEnmState);
        wait(service, 29);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording_Motion_Detection, service.getTimestamp().mEnmState);
        wait(service, 2);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
        assertNull(service.mMediaRecorder);
    }

    @Test
    public void detectionIn360GoesOnFromTheNextCameraEverySwitchTime() throws Exception {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowFront = Shadow.extract(front);
        shadowFront.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowFront.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
        settings().putBoolean("chk360detectionenabled", true).putString("listprefSwitchCameratime", "60000").commit();
        MainService service = start("StartMotionDetection");
        assertEquals("0", service.camFromRef);

        wait(service, 59);
        assertEquals("0", service.camFromRef);
        wait(service, 2);
        assertEquals("1", service.camFromRef);
        assertTrue(service.IsSelfieCamera);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.MotionDetection, service.getTimestamp().mEnmState);
        wait(service, 60);
        assertEquals("and back", "0", service.camFromRef);
    }
}
