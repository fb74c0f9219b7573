package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampDTO;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum.MainServiceState;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient;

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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.JavaI420Buffer;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The baby monitor's camera and parent ends meet in the room of the stored QR code
 * through the signalling server replacement and WebRTC's in-process stand-in. The parent is a second
 * phone: the app's classes loaded a second time (their own statics, such as the process-wide
 * SignallingClient), sharing the Android host with the camera phone.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ServiceHost.class, CameraStandIn.class, CameraStandIn.Reader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyMonitorTest {
    private static final String ROOM = "parent@gmail.test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private MainService camera;
    private Object parent;
    private ImageView parentImage;
    private SurfaceViewRenderer parentRenderer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowCameraCharacteristics shadowBack = ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowBack.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        TrimAndEditTest.MediaStoreStandIn.dir = folder.newFolder("media");
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        CameraStandIn.reset(solid(Color.rgb(200, 40, 40)));
        prefs.edit().putString("QRCode", ROOM).putBoolean("chkWebRTCEnabled", true).putBoolean("chkWebRTCDirectStream", true)
                .putBoolean("SwitchWebRTCMotionPhone", true).putBoolean("SwitchWebRTCAudio", false).commit();
        BabyHost.start();
    }

    @After
    public void tearDown() {
        if (camera != null && camera.webRTCClient != null) {
            // WebRTC's camera session can't open on Robolectric's camera (no stream configuration map),
            // and stopCapture would wait for it forever: the test's frames come through the source
            camera.webRTCClient.videoCapturerAndroid = null;
            camera.webRTCClient.Bye();
        }
        if (parent != null) {
            try {
                Object client = parent.getClass().getField("webRTCClient").get(parent);
                client.getClass().getMethod("Bye").invoke(client);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        SignallingClient.instance = null;
        System.clearProperty(GmsBarcodeScanner.PICTURE_PROPERTY);
        BabyHost.stop();
    }

    private static Bitmap solid(int color) {
        Bitmap scene = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        scene.eraseColor(color);
        return scene;
    }

    /** The camera phone as BabyMonitorFragment starts it: StartListening, then SetGUI and StartAndConnect. */
    private void startCamera(Activity activity) {
        prefs.edit().putBoolean("chkConfig", false).commit();
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class,
                new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.StartListening"));
        camera = controller.create().startCommand(0, 1).get();
        shadowOf(camera.mBackgroundHandler.getLooper()).idle();
        camera.SetGUI(new ImageView(activity), new ImageView(activity), new ImageView(activity), new SurfaceViewRenderer(activity), new SurfaceViewRenderer(activity));
        camera.StartAndConnect(activity);
    }

    /** The parent phone: the same app in a class loader of its own, chkConfig on. */
    private Object startParent(Activity activity) throws Exception {
        prefs.edit().putBoolean("chkConfig", true).commit();
        ClassLoader phone = new BabyHost.SecondDevice(getClass().getClassLoader());
        phone.loadClass(BVRApplication.class.getName()).getField("context").set(null, app);
        @SuppressWarnings("unchecked")
        Class<MainService> type = (Class<MainService>) (Class<?>) phone.loadClass(MainService.class.getName());
        Object service = Robolectric.buildService((Class) type).create().get();
        parentImage = new ImageView(activity);
        parentRenderer = new SurfaceViewRenderer(activity);
        activity.addContentView(parentRenderer, new ViewGroup.LayoutParams(320, 240)); // on the screen, as the fragment's is
        call(service, "SetGUI", parentImage, new ImageView(activity), new ImageView(activity), new SurfaceViewRenderer(activity), parentRenderer);
        call(service, "StartAndConnect", activity);
        return service;
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getField(name);
        return field.get(target);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        BabyHost.await(camera, condition);
    }

    private boolean open(Object client) {
        try {
            Object channel = field(client, "localDataChannel");
            return channel != null && channel.getClass().getMethod("state").invoke(channel).toString().equals("OPEN");
        } catch (Exception e) {
            return false;
        }
    }

    /** A frame of the camera's sensor, as its capturer hands it to WebRTC: I420 of one colour. */
    private static VideoFrame frame(int y, int u, int v) {
        int width = 64;
        int height = 48;
        ByteBuffer dataY = ByteBuffer.allocateDirect(width * height);
        ByteBuffer dataU = ByteBuffer.allocateDirect(width * height / 4);
        ByteBuffer dataV = ByteBuffer.allocateDirect(width * height / 4);
        while (dataY.hasRemaining()) {
            dataY.put((byte) y);
        }
        while (dataU.hasRemaining()) {
            dataU.put((byte) u);
            dataV.put((byte) v);
        }
        dataY.flip();
        dataU.flip();
        dataV.flip();
        return new VideoFrame(JavaI420Buffer.wrap(width, height, dataY, width, dataU, width / 2, dataV, width / 2, null), 0, 0);
    }

    @Test
    public void cameraAndParentMeetAndTheParentSeesAndCommandsTheCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs.edit().putBoolean("Is_ExPrime", true).commit(); // only a test may mark the purchase
        // the stream carries sound, but the settings' "Send audio" is off
        prefs.edit().putBoolean("SwitchWebRTCAudio", true).putBoolean("chkBabySendAudio", false).commit();
        startCamera(activity);
        // the camera waits in its room past a poll the server held until its ping
        await(() -> BabyHost.server.getLog().contains("pong:" + ROOM + "camera4"));
        parent = startParent(activity);
        Object parentClient = field(parent, "webRTCClient");
        await(() -> open(camera.webRTCClient) && open(parentClient));
        assertTrue(BabyHost.server.getLog().contains("joined:" + ROOM + "camera4"));
        assertTrue("offer and answer went through the room", BabyHost.server.getLog().contains("message:answer"));
        List<RtpReceiver> received = ((PeerConnection) field(parentClient, "localPeer")).getReceivers();
        assertEquals(1, received.size());
        assertEquals("video only", MediaStreamTrack.VIDEO_TRACK_KIND, received.get(0).track().kind());
        BabyHost.showsTheCamerasFrames(camera, () -> frame(82, 90, 240), parentRenderer);

        // the camera's frames go to the parent as pictures (reddish: Y 82, U 90, V 240)
        camera.webRTCClient.videoSource.getCapturerObserver().onFrameCaptured(frame(82, 90, 240));
        await(() -> parentImage.getDrawable() instanceof BitmapDrawable);
        Bitmap seen = ((BitmapDrawable) parentImage.getDrawable()).getBitmap();
        assertTrue("red", Color.red(seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2)) > 150);

        // a status line from the camera
        camera.SendText("Battery low");
        await(() -> "Battery low".equals(ShadowToast.getTextOfLatestToast()));

        // BabyCaptureImage: the camera, listening with its still output, saves a snapshot
        call(parent, "SendTextCommand", "BabyCaptureImage");
        await(() -> !TrimAndEditTest.MediaStoreStandIn.files.isEmpty());

        // BabyRecord: the camera records its stream to a file
        call(parent, "SendTextCommand", "BabyRecord");
        await(() -> camera.webRTCClient.localVideoFileSink != null);
        camera.webRTCClient.videoSource.getCapturerObserver().onFrameCaptured(frame(82, 90, 240));
        File recording = camera.webRTCClient.localVideoFileSink.file;
        await(() -> recording.length() > 64 * 48);
    }

    @Test
    public void aParentStartedFirstWaitsInItsRoomUntilTheCameraComesAndSeesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = startParent(activity);
        await(() -> BabyHost.server.getLog().contains("pong:" + ROOM + "camera4"));
        startCamera(activity);
        Object parentClient = field(parent, "webRTCClient");
        await(() -> open(camera.webRTCClient) && open(parentClient));
        BabyHost.showsTheCamerasFrames(camera, () -> frame(82, 90, 240), parentRenderer);
    }

    @Test
    public void outsideTheTrialTheCameraRefusesCommandsAndAThirdPhoneGetsFull() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs.edit().putLong("FirstActivationTimeBaby", SystemClock.elapsedRealtime() - 604800001L).commit();
        startCamera(activity);
        parent = startParent(activity);
        Object parentClient = field(parent, "webRTCClient");
        await(() -> open(camera.webRTCClient) && open(parentClient));

        call(parent, "SendTextCommand", "BabyRecord");
        call(parent, "SendTextCommand", "BabyCaptureImage");
        await(() -> "Premium features are only available for 24 hours".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TrimAndEditTest.MediaStoreStandIn.files.isEmpty());
        assertEquals(null, camera.webRTCClient.localVideoFileSink);

        Object third = startParent(activity);
        await(() -> BabyHost.server.getLog().contains("full:" + ROOM + "camera4"));
        assertEquals(2, BabyHost.server.members(ROOM + "camera4"));
        Object thirdClient = field(third, "webRTCClient");
        thirdClient.getClass().getMethod("Bye").invoke(thirdClient);
    }

    @Test
    public void aCodeCreatedOnOnePhoneIsScannedByAnotherAndBecomesItsRoom() throws Exception {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("IsBabyMonitorPrivacyAlert", true)
                .putString("QRCode", "").commit();
        BabyMonitorFragment phoneA = BabyHost.babyMonitor(false);
        phoneA.btnQRCreate.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_create).performClick();
        String code = prefs.getString("QRCodeEmail", "");
        assertTrue(code, code.endsWith("@gmail.test"));
        // the code phone A shows is its own room too: its Start is accepted and joins that room
        assertEquals(code, prefs.getString("QRCode", ""));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        phoneA.btnCamera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("Scan QR code, enter valid email or log in to google drive", ShadowToast.getTextOfLatestToast());
        camera = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        await(() -> BabyHost.server.getLog().contains("created:" + code + "camera4"));
        tearDown(); // phone A is put away
        ServiceHost.RUNNING.remove(MainService.class).destroy();
        camera = null;
        prefs.edit().putString("QRCode", "").commit(); // phone B's own store holds no code yet

        // phone B's scanner looks at phone A's screen: the code's picture is the camera's view
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imgqr)).getDrawable()).getBitmap();
        File view = folder.newFile("view.png");
        try (FileOutputStream out = new FileOutputStream(view)) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(GmsBarcodeScanner.PICTURE_PROPERTY, view.getPath());
        BabyMonitorFragment phoneB = BabyHost.babyMonitor(false);
        assertEquals("", prefs.getString("QRCode", ""));
        phoneB.btnQRCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, prefs.getString("QRCode", ""));
    }

    @Test
    public void withSendVideoOffStartMakesThisPhoneTheParent() throws Exception {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("IsBabyMonitorPrivacyAlert", true)
                .putBoolean("SwitchWebRTCSendVideo", false).commit(); // as the settings' "Send video" leaves it
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        screen.btnCamera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        assertTrue(prefs.getBoolean("chkConfig", false));
        assertTrue("the parent", camera.IsViewer && camera.webRTCClient.IsViewer);
        assertEquals("no camera end", null, camera.webRTCClient.localVideoTrack);
        await(() -> BabyHost.server.getLog().contains("created:" + ROOM + "camera4"));
    }

    @Test
    public void aSessionStoppedForUnansweredPollsShowsStartAndTheNextSessionGetsItsOwnCount() {
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        String start = app.getString(R.string.camera_fragment_record_start);
        String stop = app.getString(R.string.camera_fragment_record_stop);
        screen.UpdateGUI(new MainServiceTimeStampDTO("00:01", MainServiceState.Listening));
        for (int i = 0; i < 11; i++) {
            screen.UpdateGUI(new MainServiceTimeStampDTO("", MainServiceState.Error));
        }
        assertEquals(start, screen.btnCamera.getText().toString());
        // recording polls without a time: the ninth stops the session
        screen.UpdateGUI(new MainServiceTimeStampDTO("00:01", MainServiceState.Recording));
        for (int i = 0; i < 9; i++) {
            screen.UpdateGUI(new MainServiceTimeStampDTO("", MainServiceState.Recording));
        }
        assertEquals(start, screen.btnCamera.getText().toString());
        // a new session is not stopped by its first such poll
        screen.UpdateGUI(new MainServiceTimeStampDTO("00:01", MainServiceState.Recording));
        screen.UpdateGUI(new MainServiceTimeStampDTO("", MainServiceState.Recording));
        assertEquals(stop, screen.btnCamera.getText().toString());
    }

    @Test
    public void theCodecDialogShowsAndSavesTheStoredLevelControl() {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("SwitchWebRTCEnableLevelControl", true).commit();
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        ((BottomNavigationView) screen.rootView.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_codecs);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SwitchMaterial level = dialog.findViewById(R.id.switch5);
        assertTrue(level.isChecked());
        level.setChecked(false);
        assertEquals("Audio level control:disabled", level.getText().toString());
        level.setChecked(true);
        assertEquals("Audio level control:enabled", level.getText().toString());
        dialog.findViewById(R.id.btn_okay).performClick();
        assertTrue(prefs.getBoolean("SwitchWebRTCEnableLevelControl", false));
    }

    @Test
    public void startWhileTheServiceRunsUnboundConnectsTheScreen() throws Exception {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("IsBabyMonitorPrivacyAlert", true).commit();
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        // started elsewhere while the screen is shown, so the screen has not bound to it
        app.startService(new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.StartListening"));
        ServiceHost.idle();
        camera = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        screen.btnCamera.performClick();
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("...", screen.btnCamera.getText().toString());
        assertTrue(screen.btnCamera.isEnabled());
    }

    @Test
    public void theScreenOpenedAgainWhileTheMonitorRunsShowsTheRunningSession() throws Exception {
        // Wi-fi images without a stream: the camera previews (shown as running)
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("IsBabyMonitorPrivacyAlert", true)
                .putBoolean("chkWebRTCDirectStream", false).putBoolean("chkBabySendImages", true).commit();
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        screen.btnCamera.performClick();
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.camera_fragment_record_stop), screen.btnCamera.getText().toString());

        GalleryActivity activity = (GalleryActivity) screen.requireActivity();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_photos));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_baby_monitor));
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BabyMonitorFragment again = (BabyMonitorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        assertNotEquals(screen, again);
        assertEquals(app.getString(R.string.camera_fragment_record_stop), again.btnCamera.getText().toString());
    }

    @Test
    public void theRecordTargetButtonSaysWhatItStarts() throws Exception {
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).putBoolean("IsBabyMonitorPrivacyAlert", true).commit();
        BabyMonitorFragment screen = BabyHost.babyMonitor(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        screen.btnCamera.performClick();
        ServiceHost.idle();
        camera = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        screen.btnRecordTarget.performClick();
        assertTrue(camera.IsRecordingWebRTCTarget);
        assertEquals("Recording target", ShadowToast.getTextOfLatestToast());
        Bitmap icon = ((BitmapDrawable) screen.btnRecordTarget.getDrawable()).getBitmap();
        assertTrue("the red stop icon", Color.red(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)) > 150);
        screen.btnRecordTarget.performClick();
        assertFalse(camera.IsRecordingWebRTCTarget);
        assertEquals("Finished target recording", ShadowToast.getTextOfLatestToast());
    }}
