package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.TestWatch;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

/**
 * The baby monitor's Cloud mode (FCM, subscription only) and the preview
 * frames a watch gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class CloudAndWearTest {
    private static final String ROOM = "parent@example.com";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        MainService.transcriptionNodeId = null;
        TestWatch.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowCameraCharacteristics shadowBack = ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        RecordingTest.recorder(shadowBack, folder.newFolder("media"));
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putString("listprefResolutions", "5")
                .putString("QRCode", ROOM).putBoolean("IsBabyMonitorPrivacyAlert", true).commit();
    }

    /** No watch for the next class's tests. */
    @After
    public void tearDown() {
        TestWatch.reset();
        MainService.transcriptionNodeId = null;
    }

    private static MainService service() {
        return (MainService) ServiceHost.RUNNING.get(MainService.class).get();
    }

    private static void idle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ServiceHost.RUNNING.containsKey(MainService.class) && service().mBackgroundHandler != null) {
                shadowOf(service().mBackgroundHandler.getLooper()).idle();
            }
        }
    }

    @Test
    public void withASubscriptionTheParentsRecordCommandOverTheCloudStartsTheCameraSidesRecording() {
        BabyMonitorFragment screen = BabyHost.babyMonitor(true);
        screen.swParent.performClick();
        assertTrue(screen.swParent.isChecked());
        assertEquals("Cloud", screen.swParent.getText().toString());
        assertTrue(prefs.getBoolean("IsFCMBabyWifiOrCloud", false));
        assertFalse("this phone is the baby camera", screen.swParent2.isChecked());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        screen.btnCamera.performClick();
        idle();
        MainService service = service();
        assertTrue(service.IsAssetWearOS);
        assertTrue(service.IsBabyFCMCameraNotParent);
        assertNull(service.mMediaRecorder);

        // the parent's phone sends its Record button's command to the room
        MyFirebaseMessagingService.SendCommand(ROOM, "BabyRecord");
        idle();
        assertTrue("FCM started the receiving service", ServiceHost.RUNNING.containsKey(MyFirebaseMessagingService.class));
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(service.mMediaRecorder).getState());

        // a command to another room does not reach it
        MyFirebaseMessagingService.SendCommand("someone.else@example.com", "BabyStopRecording");
        idle();
        assertEquals(MainServiceState.Recording, service.getTimestamp().mEnmState);
        MyFirebaseMessagingService.SendCommand(ROOM, "BabyStopRecording");
        idle();
        assertNull(service.mMediaRecorder);
    }

    @Test
    public void withoutASubscriptionTheCloudSwitchIsRefused() {
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        screen.swParent.performClick();
        assertFalse(screen.swParent.isChecked());
        assertFalse(prefs.getBoolean("IsFCMBabyWifiOrCloud", false));
        assertEquals("uses google servers, need subscription", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewFramesGoToTheConnectedWatchResizedOneAtATimeAndNothingGoesWithoutOne() throws Exception {
        ServiceHost.mainScreen();
        MainService service = service();
        service.IsWearOSPreviewLarge = false;
        TextureView preview = service.autoTexturePreview;
        // the host's part: the camera's frames reach the screen's texture, which tells its listener of each
        preview.setSurfaceTexture(new SurfaceTexture(0));
        TextureView.SurfaceTextureListener listener = preview.getSurfaceTextureListener();

        listener.onSurfaceTextureUpdated(preview.getSurfaceTexture());
        idle();
        assertNull("no watch reachable", MainService.transcriptionNodeId);
        assertEquals(0, TestWatch.sentCount());

        TestWatch.connect("watch-1", "setBitmapString");
        TestWatch.connect("phone-2", "otherCapability");
        // the watch is looked up when the camera opens: the preview starts again
        app.startService(new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.StartPreviewService"));
        idle();
        // the second frame comes while the first is on its way: it is left out
        listener.onSurfaceTextureUpdated(preview.getSurfaceTexture());
        listener.onSurfaceTextureUpdated(preview.getSurfaceTexture());
        idle();
        assertEquals("watch-1", MainService.transcriptionNodeId);
        assertEquals(1, TestWatch.sentCount());
        assertEquals("watch-1", TestWatch.sentNode(0));
        assertEquals("/bitmap", TestWatch.sentPath(0));
        byte[] jpeg = TestWatch.sentData(0);
        Bitmap received = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull("a JPEG", received);
        assertEquals(120, received.getWidth());
        assertEquals(120, received.getHeight());

        // once it has gone, the next frame goes
        listener.onSurfaceTextureUpdated(preview.getSurfaceTexture());
        idle();
        assertEquals(2, TestWatch.sentCount());
    }

    @Test
    public void theAudioSensorsSoundGoesToTheConnectedWatch() throws Exception {
        TestWatch.connect("watch-1", "setBitmapString");
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class,
                new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.FakeBind"));
        controller.create().startCommand(0, 1);
        controller.withIntent(new Intent(app, MainService.class)
                .setAction("com.selvitro.backgroundcapturecamera.action.StartAudioSensorService")).startCommand(0, 2);
        MainService service = controller.get();
        Looper background = service.mBackgroundHandler.getLooper();
        shadowOf(background).idle();

        // the host's recorder writes no sound: the test writes what the microphone's would, in two parts
        File scratch = new File(service.getCacheDir(), "soundmeter.amr");
        byte[] first = "#!AMR\n<first frames>".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "<next frames>".getBytes(StandardCharsets.US_ASCII);
        Files.write(scratch.toPath(), first);
        shadowOf(background).idleFor(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();
        Files.write(scratch.toPath(), second, StandardOpenOption.APPEND);
        shadowOf(background).idleFor(Duration.ofMillis(300));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, TestWatch.sentCount());
        assertEquals("/audio", TestWatch.sentPath(0));
        assertArrayEquals(first, TestWatch.sentData(0));
        assertArrayEquals("only the new part", second, TestWatch.sentData(1));
    }
}
