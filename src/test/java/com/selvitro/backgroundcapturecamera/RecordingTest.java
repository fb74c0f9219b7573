package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Range;
import android.hardware.camera2.CaptureRequest;
import android.graphics.Rect;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.view.Surface;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState;
import com.selvitro.backgroundcapturecamera.utils.MyDataCodec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Recording from the service, one test per branch of the recording path:
 * Camera2 + MediaRecorder (from the main screen's Record button, with a split), Camera1 +
 * MediaRecorder (with pause, torch and the low-battery stop), Camera2 + the MediaCodec path.
 * The MediaStore is the small provider of TrimAndEditTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class RecordingTest {
    private static final String ACTION = "com.selvitro.backgroundcapturecamera.action.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private ShadowCameraCharacteristics shadowBack;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowBack = ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        recorder(shadowBack, folder.newFolder("media"));
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putString("listprefResolutions", "5").commit();
    }

    /** A camera both APIs can record from (Camera2 capabilities, Camera1 info, HIGH/720p profiles), and a MediaStore. */
    static void recorder(ShadowCameraCharacteristics shadowBack, File media) {
        shadowBack.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowBack.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowBack.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadowBack.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        for (int quality : new int[]{CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_720P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(0, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720,
                    MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        }
        TrimAndEditTest.MediaStoreStandIn.dir = media;
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private MainService service() {
        return (MainService) ServiceHost.RUNNING.get(MainService.class).get();
    }

    /** Start commands reach the service on the main looper, and run on its background thread. */
    private void idle() {
        ServiceHost.idle(); // the service may have stopped itself
    }

    private void send(String action) {
        app.startForegroundService(new Intent(app, MainService.class).setAction(ACTION + action));
        idle();
    }

    /** The encoder's callbacks never run out (an empty buffer goes back for each one): run a few. */
    private void sendToEncoder(String action) {
        app.startForegroundService(new Intent(app, MainService.class).setAction(ACTION + action));
        shadowOf(Looper.getMainLooper()).idle();
        steps();
    }

    private void steps() {
        for (int i = 0; i < 50 && !shadowOf(service().mBackgroundHandler.getLooper()).isIdle(); i++) {
            shadowOf(service().mBackgroundHandler.getLooper()).runOneTask();
        }
    }

    private ShadowMediaRecorder recorder() {
        assertNotNull("recording with MediaRecorder", service().mMediaRecorder);
        return shadowOf(service().mMediaRecorder);
    }

    /** What the device's encoder writes into the recorder's file. */
    private static void encode(ShadowMediaRecorder recorder, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(recorder.getOutputFileDescriptor());
        out.write(data);
        out.flush();
    }

    private File savedVideo(int row) {
        File file = TrimAndEditTest.MediaStoreStandIn.files.get((long) row);
        assertNotNull("video " + row + " is in the MediaStore", file);
        return file;
    }

    @Test
    public void recordButtonRecordsWithCamera2SplitsAndStopsBackToPreview() throws Exception {
        prefs.edit().putBoolean("chkSplitTimeOptions", true).putString("listprefSplittime", "60000")
                .putString("listprefOrientation", "270").commit();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        assertEquals(MainServiceState.PreviewService_Init, service().getTimestamp().mEnmState);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        // the screen's zoom and exposure bars reach the camera's request
        CameraMainServiceFragment screen = (CameraMainServiceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        screen.SetZoom(); // as the zoom menu entry shows the bar
        screen.seekBarZoom.setProgress(400); // half of the camera's 4x
        screen.seekBarExposure.setProgress(18); // 18 steps above the lowest, -12
        assertEquals(new Rect(1000, 750, 3000, 2250), service().mCaptureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(6, (int) service().mCaptureRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.previewmenu_reset));
        assertEquals(new Rect(0, 0, 4000, 3000), service().mCaptureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(0, (int) service().mCaptureRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        screen.SetZoom();
        screen.seekBarZoom.setProgress(400);

        Button record = activity.findViewById(R.id.btnRecordingCamera);
        record.performClick();
        idle();
        MainService service = service();
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        assertTrue(service.IsCamera2);
        assertNotNull("the camera records through its recording session", service.mRecordingSession);
        ShadowMediaRecorder first = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, first.getVideoSource());
        assertEquals("the 720p profile", 1280, first.getVideoWidth());
        assertEquals(720, first.getVideoHeight());
        assertEquals(8000000, first.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.VideoEncoder.H264, first.getVideoEncoder());
        assertEquals(MediaRecorder.AudioEncoder.AAC, first.getAudioEncoder());
        assertEquals(270, service.Rotate);
        assertEquals("the split time", 60000, first.getMaxDuration());
        assertEquals("the zoom goes on", new Rect(1000, 750, 3000, 2250), service.mCaptureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(app.getString(R.string.recording_in_progress),
                shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3840)).getContentText());
        encode(first, new byte[]{1, 2, 3});

        // the recorder reaches the split time: the part is saved and the next one starts ($55)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        MediaRecorder firstRecorder = service.mMediaRecorder;
        first.getInfoListener().onInfo(firstRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(savedVideo(1).toPath()));
        assertEquals("only the next part is left in the app's files", 1,
                app.getFilesDir().listFiles((dir, name) -> name.endsWith(".mp4")).length);
        assertNotSame(firstRecorder, service.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        encode(recorder(), new byte[]{4, 5});

        // the Record button again stops: the file is saved, the preview goes on
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        record.performClick();
        idle();
        assertNull(service.mMediaRecorder);
        assertNull(service.mRecordingSession);
        // (the stand-in keeps rows of one name, made in the same second, in one file)
        assertArrayEquals(new byte[]{4, 5}, Arrays.copyOf(Files.readAllBytes(savedVideo(2).toPath()), 2));
        assertEquals(MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
        assertNotNull(service.mPreviewSession);
    }

    @Test
    public void camera1RecordingPausesLightsTheTorchAndStopsOnLowBattery() throws Exception {
        prefs.edit().putBoolean("IsLegacy", false).putBoolean("chkcamera2", false).putBoolean("chknoaudio", true)
                .putBoolean("checkBoxHideFromGallery", true).putString("listBitrateCamera1API", "4000000")
                .putString("listFPSCamera1", "15").putBoolean("chkFlashOn", true).commit();
        app.startService(new Intent(app, MainService.class).setAction(ACTION + "FakeBind"));
        send("StartAndRecord");
        MainService service = service();
        assertFalse(service.IsCamera2);
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertSame(service.mCamera, recorder.getCamera());
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
        assertEquals("the Camera1 bitrate", 4000000, recorder.getVideoEncodingBitRate());
        assertEquals("the Camera1 frame rate", 15, recorder.getVideoFrameRate());
        assertEquals("no audio", 0, recorder.getAudioEncoder());
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        assertEquals("Flashlight on while recording", Camera.Parameters.FLASH_MODE_TORCH, service.mCamera.getParameters().getFlashMode());

        send("Pause");
        assertEquals(MainServiceState.Recording_Pause, service.getTimestamp().mEnmState);
        send("Resume");
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        send("Flip");
        assertFalse(service.getTimestamp().ShouldTurnOnFlashLight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, service.mCamera.getParameters().getFlashMode());
        encode(recorder, new byte[]{9});

        // the battery check of the recording finds 2 % left
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 2).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(61, TimeUnit.SECONDS);
        idle();
        assertNull(service.mMediaRecorder);
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(savedVideo(1).toPath()));
        assertEquals("hidden from the gallery", "/external_primary/downloads Download/BCCD", TrimAndEditTest.MediaStoreStandIn.places.get(1L));
        assertEquals(MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
        assertTrue(shadowOf(service.mCamera).isPreviewing());
    }

    @Test
    public void flashlightSwitchLightsTheTorchWhileRecordingOnly() {
        prefs.edit().putBoolean("chkFlashOn", true).putBoolean("chkFlashOnRecordingFragment", true).commit();
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        Button record = screen.requireActivity().findViewById(R.id.btnRecordingCamera);
        record.performClick();
        idle();
        assertNotNull(service().mRecordingSession);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) service().mCaptureRequestBuilder.get(CaptureRequest.FLASH_MODE));
        assertTrue(service().getTimestamp().ShouldTurnOnFlashLight);

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the screen learns of the recording
        record.performClick(); // Stop: the preview goes on without the torch
        idle();
        assertNotNull(service().mPreviewSession);
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) service().mCaptureRequestBuilder.get(CaptureRequest.FLASH_MODE));
        assertFalse(service().getTimestamp().ShouldTurnOnFlashLight);

        // the flash button's torch is not the switch's: it stays on through a recording
        screen.requireActivity().findViewById(R.id.btnFlashlight).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        record.performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        record.performClick();
        idle();
        assertNotNull(service().mPreviewSession);
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) service().mCaptureRequestBuilder.get(CaptureRequest.FLASH_MODE));
        assertTrue(service().getTimestamp().ShouldTurnOnFlashLight);
    }

    @Test
    public void exposureBarWhileRecordingChangesTheRecordingsOwnRequest() throws Exception {
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        ((Button) screen.requireActivity().findViewById(R.id.btnRecordingCamera)).performClick();
        idle();
        MainService service = service();
        CameraCaptureSession session = service.mRecordingSession;
        Surface recorderSurface = service.mMediaRecorder.getSurface();

        // the exposure bar, the first manual control: the screen leaves the automatic mode (StartPreviewNew)
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.previewmenu_exposure));
        idle();
        screen.seekBarExposure.setProgress(20);
        idle();
        assertFalse(prefs.getBoolean("chkUseFullAutomatic", true));
        assertSame("no new session", session, service.mRecordingSession);
        assertNull(service.mPreviewSession);
        CaptureRequest request = service.mCaptureRequestBuilder.build();
        assertTrue("the recorder's surface is targeted", request.getTargets().contains(recorderSurface));
        assertEquals(8, (int) request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
    }

    @Test
    public void flashButtonWorksAfterTheCameraScreenIsLeftForSettingsAndShownAgain() {
        prefs.edit().putBoolean("chkFlashOnRecordingFragment", true).commit();
        GalleryActivity activity = (GalleryActivity) ServiceHost.mainScreen().requireActivity();
        MainService left = service();
        shadowOf(activity).clickMenuItem(R.id.nav_settings); // the camera screen stops the service
        idle();
        shadowOf(activity).clickMenuItem(R.id.nav_camera);
        idle();

        activity.findViewById(R.id.btnFlashlight).performClick();
        idle();
        assertTrue(service().getTimestamp().ShouldTurnOnFlashLight);
        assertNotSame("created again", left, service());
    }

    @Test
    public void cameraScreensSettingsReachTheRecordingRequest() throws Exception {
        shadowBack.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{0, 1, 3, 4});
        shadowBack.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[]{0, 1});
        shadowBack.set(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES, new int[]{0, 1, 2});
        shadowBack.set(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES, new int[]{0, 1, 2});
        shadowBack.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES, new int[]{0, 1, 2, 3});
        shadowBack.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[]{0, 1});
        shadowBack.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(24, 24), new Range<>(30, 30)});
        // the Camera screen keeps the autofocus per camera and API; the Camera2 screen's custom values
        prefs.edit().putString("SelectedCameraAutofocusListKey_ID0_API2", "3").putBoolean("checkBoxIsStabilizationEnabled", true)
                .putBoolean("chkUseFullAutomatic", false).putBoolean("chkManual", true).putString("listISO", "400")
                .putString("listExposureTime", "10000000").putString("listNoise", "2").putString("listEdge", "1")
                .putString("listAntibanding", "1").putString("listFPS", "24").commit();
        app.startService(new Intent(app, MainService.class).setAction(ACTION + "FakeBind"));
        send("StartAndRecord");

        CaptureRequest.Builder request = service().mCaptureRequestBuilder;
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON, (int) request.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(400, (int) request.get(CaptureRequest.SENSOR_SENSITIVITY));
        assertEquals(10000000L, (long) request.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertEquals(CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY, (int) request.get(CaptureRequest.NOISE_REDUCTION_MODE));
        assertEquals(CaptureRequest.EDGE_MODE_FAST, (int) request.get(CaptureRequest.EDGE_MODE));
        assertEquals(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_50HZ, (int) request.get(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE));
        assertEquals(new Range<>(24, 24), request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        assertEquals("the recorder takes the frame rate too", 24, recorder().getVideoFrameRate());
    }

    @Test
    public void recorderTakesTheBitrateAndRestartsAfterAFailure() throws Exception {
        prefs.edit().putString("listBitrate", "16000000").putString("listRecordingRestartAfterFail", "1").commit();
        app.startService(new Intent(app, MainService.class).setAction(ACTION + "FakeBind"));
        send("StartAndRecord");
        MainService service = service();
        assertEquals(16000000, recorder().getVideoEncodingBitRate());
        MediaRecorder failed = service.mMediaRecorder;

        // the recorder fails: the recording goes on in a new file, once
        recorder().getErrorListener().onError(failed, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        idle();
        assertNotSame(failed, service.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);

        recorder().getErrorListener().onError(service.mMediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        idle();
        assertNull(service.mMediaRecorder);
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
    }

    @Test
    public void volumeUpStartsAndStopsARecordingAndALongPressStopsTheService() {
        prefs.edit().putString("listprefVolumeUp", "1").putBoolean("chkLongVolumePressShutdown", true).commit();
        app.startService(new Intent(app, MainService.class).setAction(ACTION + "FakeBind"));
        send("StartPreviewService");
        MainService service = service();
        // as the system calls the session's volume: the key's direction when it goes down, ADJUST_SAME when it comes up
        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_RAISE);
        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_SAME);
        idle();
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_RAISE);
        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_SAME);
        idle();
        assertNull(service.mMediaRecorder);
        assertEquals(MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);

        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_RAISE);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_RAISE); // the key held repeats
        service.mVolumeKeys.onAdjustVolume(AudioManager.ADJUST_SAME);
        idle();
        assertTrue("a long press stops the service", shadowOf(service).isStoppedBySelf());
        assertNull(service.mMediaRecorder);
    }

    @Test
    public void mediaCodecPathEncodesCameraFramesIntoTheMuxerFile() throws Exception {
        prefs.edit().putBoolean("pref_test_mediacodec", true).commit();
        app.startService(new Intent(app, MainService.class).setAction(ACTION + "FakeBind"));
        sendToEncoder("StartAndRecord");
        MainService service = service();
        assertNull(service.mMediaRecorder);
        assertTrue(service.isRecordMediaCodec);
        assertNotNull(service.mediaCodec);
        assertNotNull(service.mediaMuxer);
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);

        // a camera frame for the encoder ($84), which writes it to the muxer
        MyDataCodec frame = new MyDataCodec();
        frame.buffer = new byte[]{7, 7, 7, 7};
        service.queueCodec.add(frame);
        steps();
        assertTrue("the muxer started with the video track", service.mMuxerStarted);

        sendToEncoder("StopRecord");
        assertFalse(service.isRecordMediaCodec);
        assertNull(service.mediaCodec);
        assertTrue("encoded samples were written", savedVideo(1).length() > 0);
        assertEquals(MainServiceState.PreviewService_Init, service.getTimestamp().mEnmState);
    }

    /** An encoder that refuses its format, as a device's does for a size or profile it cannot encode. */
    @Implements(MediaCodec.class)
    public static class UnconfigurableCodec extends ShadowMediaCodec {
        @Implementation(minSdk = Build.VERSION_CODES.O_MR1)
        @Override
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
            throw new IllegalArgumentException("format not supported");
        }
    }

    @Test
    @Config(shadows = UnconfigurableCodec.class)
    public void anEncoderThatCannotBeSetUpStartsNoMediaCodecRecording() {
        prefs.edit().putBoolean("pref_test_mediacodec", true).commit();
        app.startService(new Intent(app, MainService.class).setAction(ACTION + "FakeBind"));
        sendToEncoder("StartAndRecord");
        MainService service = service();
        assertFalse(service.isRecordMediaCodec);
        assertNull(service.mediaCodec);
        assertNotEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
    }

    @Test
    public void aScenePickedAfterTheServiceWentAwayDoesNotCrashTheScreen() {
        shadowBack.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[]{0, 5});
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.previewmenu_cameramode));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen.mServiceConnection.onServiceDisconnected(null);
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
    }

    @Test
    public void theClassicScreensSecondRecordingIsNotStoppedByTheFirstOnesSlowStart() {
        GalleryActivity activity = (GalleryActivity) ServiceHost.mainScreen().requireActivity();
        shadowOf(activity).clickMenuItem(R.id.nav_classic_record);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS); // the button ignores taps 2 s apart
        CameraFragment screen = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        Button record = activity.findViewById(R.id.btnCamera);
        for (int run = 0; run < 2; run++) {
            record.performClick();
            for (int poll = 0; poll < 6; poll++) { // the service is slow to start: it answers "starting"
                screen.updateGui(new MainServiceTimeStampDTO("", MainServiceState.Recording_Init));
            }
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            assertEquals("recording " + (run + 1), MainServiceState.Recording, service().getTimestamp().mEnmState);
            if (run == 0) {
                record.performClick();
                idle();
                shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            }
        }
    }

    @Test
    public void theMainScreenLeftAfterTheServiceWentAwayLetsGoOfItsBinding() {
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        screen.mServiceConnection.onServiceDisconnected(null); // the service stopped
        assertTrue(shadowOf(screen.requireActivity()).clickMenuItem(R.id.nav_classic_record));
        idle();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(screen.mServiceConnection));
    }
}
