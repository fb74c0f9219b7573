package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.DataChannel;
import org.webrtc.JavaI420Buffer;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/** The TV WebRTC viewer, opened from the TV launcher. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ServiceHost.class, CameraStandIn.class, CameraStandIn.Reader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvWebRTCViewerTest {
    private static final String TV_ID = "1234567.0@gmail.test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private MainService camera;
    private Activity tv;

    @Before
    public void setUp() {
        MainService.IS_ACTIVITY_RUNNING = false; // each test is a new process; the JVM keeps the statics
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.findViewById(R.id.fabTvDisconnect).performClick();
        }
        if (camera != null && camera.webRTCClient != null) {
            camera.webRTCClient.videoCapturerAndroid = null; // its session never opens on Robolectric's camera
            camera.webRTCClient.Bye();
        }
        SignallingClient.instance = null;
        BabyHost.stop();
    }

    private Intent tvLauncherEntry() {
        Intent tvLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(tvLauncher, 0)) {
            if (entry.activityInfo.name.equals(TvWebRTCFragment.class.getName())) {
                return new Intent(tvLauncher).setClassName(app, entry.activityInfo.name);
            }
        }
        throw new AssertionError("no TV launcher entry");
    }

    private static int renderers(View view) {
        int count = view instanceof SurfaceViewRenderer ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += renderers(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void tileButtonRelaysOutOneTwoFourRenderersAndKeepsTheCount() {
        TvWebRTCFragment viewer = Robolectric.buildActivity(TvWebRTCFragment.class, tvLauncherEntry()).setup().get();
        View content = viewer.findViewById(android.R.id.content);
        assertEquals(1, renderers(content));
        for (int tiles : new int[]{2, 4, 1, 2, 4}) {
            viewer.findViewById(R.id.fabTvTileNumber).performClick();
            assertEquals(tiles, renderers(content));
            assertEquals(tiles, prefs.getInt("WebRTCViewerNumberOfTiles", 0));
        }
        // the next start lays out the count the button left
        viewer = Robolectric.buildActivity(TvWebRTCFragment.class, tvLauncherEntry()).setup().get();
        assertEquals(4, renderers(viewer.findViewById(android.R.id.content)));
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        BabyHost.await(camera, condition);
    }

    private static boolean open(Object owner) {
        try {
            Object channel = owner.getClass().getField("localDataChannel").get(owner);
            return channel != null && ((DataChannel) channel).state() == DataChannel.State.OPEN;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A 64x48 frame of the camera's sensor, as its capturer hands it to WebRTC. */
    private static VideoFrame frame() {
        return new VideoFrame(JavaI420Buffer.wrap(64, 48, ByteBuffer.allocateDirect(64 * 48), 64,
                ByteBuffer.allocateDirect(32 * 24), 32, ByteBuffer.allocateDirect(32 * 24), 32, null), 0, 0);
    }

    /** The outside, the TV's code stored as the phone's room (as its scan stores it), the purchase marked (only a test may). */
    private void setUpCameraAndServer() throws Exception {
        ServiceHost.device(app).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        TrimAndEditTest.MediaStoreStandIn.dir = folder.newFolder("media");
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        CameraStandIn.reset(Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        prefs.edit().putString("QRCode", TV_ID).putBoolean("chkWebRTCEnabled", true).putBoolean("chkWebRTCDirectStream", true)
                .putBoolean("SwitchWebRTCAudio", false).putBoolean("Is_ExPrime", true).putBoolean("chkConfig", false).commit();
        BabyHost.start();
    }

    /** The TV: the app on a device of its own (own SignallingClient statics), connected by its first button. */
    private Class<Activity> connectTv() throws Exception {
        ClassLoader tvDevice = new BabyHost.SecondDevice(getClass().getClassLoader());
        tvDevice.loadClass(BVRApplication.class.getName()).getField("context").set(null, app);
        @SuppressWarnings("unchecked")
        Class<Activity> tvType = (Class<Activity>) tvDevice.loadClass(TvWebRTCFragment.class.getName());
        tv = Robolectric.buildActivity(tvType, tvLauncherEntry()).setup().get();
        tv.findViewById(R.id.fabTv).performClick();
        return tvType;
    }

    /** The camera phone, as BabyMonitorFragment starts it: StartListening, then SetGUI and StartAndConnect. */
    private void startCamera() {
        Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
        camera = Robolectric.buildService(MainService.class, new Intent(app, MainService.class)
                .setAction("com.selvitro.backgroundcapturecamera.action.StartListening")).create().startCommand(0, 1).get();
        shadowOf(camera.mBackgroundHandler.getLooper()).idle();
        camera.SetGUI(new ImageView(phone), new ImageView(phone), new ImageView(phone), new SurfaceViewRenderer(phone), new SurfaceViewRenderer(phone));
        camera.StartAndConnect(phone);
    }

    @Test
    public void viewerMeetsACameraShowsItsFramesAndItsSnapshotButtonMakesTheCameraSaveOne() throws Exception {
        setUpCameraAndServer();
        Class<Activity> tvType = connectTv();
        // the TV waits in its room past a poll the server held until its ping
        await(() -> BabyHost.server.getLog().contains("pong:" + TV_ID + "camera4"));
        startCamera();
        await(() -> open(camera.webRTCClient) && open(tv));
        BabyHost.showsTheCamerasFrames(camera, TvWebRTCViewerTest::frame, tv.findViewById(R.id.remote_gl_surface_view));

        // the mute button switches off the first track the TV receives, and on again
        PeerConnection tvPeer = (PeerConnection) tvType.getField("localPeer").get(tv);
        tv.findViewById(R.id.fabMute).performClick();
        assertFalse(tvPeer.getReceivers().get(0).track().enabled());
        tv.findViewById(R.id.fabMute).performClick();
        assertTrue(tvPeer.getReceivers().get(0).track().enabled());

        // the snapshot button sends BabyCaptureImage; the camera, listening with its still output, saves one
        tv.findViewById(R.id.btnCameraSnapshot).performClick();
        await(() -> !TrimAndEditTest.MediaStoreStandIn.files.isEmpty());
    }

    @Test
    public void aCameraStartedFirstWaitsInItsRoomUntilTheViewerComes() throws Exception {
        setUpCameraAndServer();
        startCamera();
        await(() -> BabyHost.server.getLog().contains("pong:" + TV_ID + "camera4"));
        connectTv();
        await(() -> open(camera.webRTCClient) && open(tv));
        assertTrue(BabyHost.server.getLog().contains("joined:" + TV_ID + "camera4"));
        BabyHost.showsTheCamerasFrames(camera, TvWebRTCViewerTest::frame, tv.findViewById(R.id.remote_gl_surface_view));
    }

    @Test
    public void theCropButtonOnOneTileSwitchesTheScaleBeforeAndAfterConnecting() {
        TvWebRTCFragment viewer = Robolectric.buildActivity(TvWebRTCFragment.class, tvLauncherEntry()).setup().get();
        viewer.findViewById(R.id.fabTvCrop).performClick();
        assertEquals(1, prefs.getInt("WebRTCTVScaleType", 0));
        viewer.initViews(); // as the connect button does: the one tile's view
        viewer.findViewById(R.id.fabTvCrop).performClick();
        assertEquals(0, prefs.getInt("WebRTCTVScaleType", 1));
    }
}
