package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_item;
import com.selvitro.shadercam.gl.VideoRenderer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The filter camera screen, its recording behind the premium trial, the floating preview window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class CameraFilterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The launcher, then its menu's filter camera, bound to the service (the preview the main screen started goes on). */
    private CameraFilterFragment openFilterScreen() {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        GalleryActivity activity = controller.get();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_filter_camera));
        idle();
        // The camera screen leaving stops the service after the filter screen bound to it; the
        // filter screen starts it again (StartListening) when the user comes back to it.
        controller.pause().stop();
        idle();
        controller.start().resume();
        idle();
        CameraFilterFragment fragment = (CameraFilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        assertNotNull(fragment.mBoundService);
        return fragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ServiceHost.idle(); // the service may have stopped itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void choose(CameraFilterFragment fragment, int filterId) {
        for (videoeditor_opengl_item item : fragment.itemList) {
            if (item.mFilter == filterId) {
                ((videoeditor_opengl_arrayadapter) fragment.recyclerView.getAdapter()).onClickListener.onItemClick(item);
                return;
            }
        }
        throw new AssertionError("no filter " + filterId);
    }

    @Test
    public void choosingAFilterStoresItAndHandsItsShadersAndStrengthToTheRenderer() {
        CameraFilterFragment fragment = openFilterScreen();
        MainService service = fragment.mBoundService;
        VideoRenderer renderer = service.mVideoRenderer;
        assertNotNull("the filter camera draws on the screen's surface", renderer);
        assertSame(fragment.mRecordableSurfaceView, service.mRecordableSurfaceView);

        choose(fragment, 1); // Exposure
        assertEquals(1, prefs.getInt("selectedFilterType", 0));
        assertEquals(fragment.selectedfilter.getFragmentShader(), renderer.fragmentShaderCode);
        assertTrue(renderer.fragmentShaderCode.contains("pow(2.0, offsetR)"));
        assertTrue("the camera's vertex shader feeds the filter", renderer.vertexShaderCode.contains("v_CamTexCoordinate"));
        assertTrue(renderer.isChangeShaderRequested);
        assertEquals(1, renderer.selectedFilter);
        // the screen puts the bar at the saved 35 %, which $86 maps to 0.1 + 0.35 * 0.9
        assertEquals(0.415f, prefs.getFloat("opengl_progress", 0), 1e-6);
        assertEquals(0.415f, renderer.offsetR, 1e-6);

        fragment.mSeekbar.setProgress(50); // $86: 50 -> 0.55
        assertEquals(0.55f, prefs.getFloat("opengl_progress", 0), 1e-6);
        assertEquals(0.55f, renderer.offsetR, 1e-6);
        assertEquals("50", fragment.txtseekGamma.getText().toString());

        choose(fragment, 10); // Brighter: the strength is divided by 5
        assertEquals(10, prefs.getInt("selectedFilterType", 0));
        fragment.mSeekbar.setProgress(0);
        assertEquals(0.1f / 5, renderer.offsetR, 1e-6);
        choose(fragment, 6); // Sharpen: multiplied by 5, its own vertex shader
        assertEquals(prefs.getFloat("opengl_progress", 0) * 5, renderer.offsetR, 1e-6);
        assertEquals(fragment.selectedfilter.getVertexShader(), renderer.vertexShaderCode);

        choose(fragment, 3); // Black & White opens the row of its variants
        renderer.isChangeShaderRequested = false;
        videoeditor_opengl_arrayadapter variants = (videoeditor_opengl_arrayadapter) fragment.recyclerView2.getAdapter();
        variants.onClickListener.onItemClick(variants.itemList.get(1)); // Bright
        assertEquals(13, prefs.getInt("selectedFilterType", 0));
        assertTrue(renderer.isChangeShaderRequested);
        assertTrue(renderer.fragmentShaderCode.contains("vec3(0.5, 0.5, 0.5)"));
    }

    @Test
    public void theFilterShadersReadTheVaryingTheRenderersVertexShaderWrites() {
        CameraFilterFragment fragment = openFilterScreen();
        VideoRenderer renderer = fragment.mBoundService.mVideoRenderer;
        for (int filter : new int[]{1, 4, 5, 10}) { // Exposure, Contrast, Gamma, Brighter
            choose(fragment, filter);
            Matcher varying = Pattern.compile("varying\\s+(?:\\w+\\s+)?vec2\\s+(\\w+);").matcher(renderer.fragmentShaderCode);
            assertTrue(varying.find());
            assertTrue(filter + " reads " + varying.group(1), renderer.vertexShaderCode.contains(varying.group(1) + " ="));
        }
    }

    @Test
    public void aPreviewWithNothingRecordedIsNotShownAsRecording() {
        CameraFilterFragment fragment = openFilterScreen();
        assertEquals(MainServiceTimeStampEnum.MainServiceState.PreviewService_Init, fragment.mainServiceState.mEnmState);
        assertNull(fragment.mBoundService.mFilterRecordingFile);
        assertEquals("", fragment.btnRecordCamera.getText().toString());
    }

    @Test
    public void recordingWithAFilterStartsInTheTrialAndIsRefusedAfterIt() throws Exception {
        TrimAndEditTest.MediaStoreStandIn.dir = folder.newFolder("media");
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        CameraFilterFragment fragment = openFilterScreen();
        MainService service = fragment.mBoundService;

        fragment.btnRecordCamera.performClick();
        idle();
        assertTrue(prefs.getBoolean("chkFilterCamera", false));
        assertNotNull("recording inside the trial", service.mFilterRecordingFile);
        assertEquals(30, service.ServiceState);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording, fragment.mainServiceState.mEnmState);
        Files.write(service.mFilterRecordingFile.toPath(), new byte[]{7, 8}); // what the encoder wrote

        fragment.btnRecordCamera.performClick();
        idle();
        assertNull(service.mFilterRecordingFile);
        assertEquals(150, service.ServiceState);
        assertArrayEquals("saved where the gallery finds recordings", new byte[]{7, 8},
                Files.readAllBytes(TrimAndEditTest.MediaStoreStandIn.files.get(1L).toPath()));

        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        idle();
        fragment.btnRecordCamera.performClick();
        idle();
        assertNull("refused after the trial", service.mFilterRecordingFile);
        assertEquals(150, service.ServiceState);
        assertEquals("Premium features are only available for 24 hours", ShadowToast.getTextOfLatestToast());

        prefs.edit().putBoolean("Is_ExPrime", true).commit(); // only a test may mark the purchase
        fragment.btnRecordCamera.performClick();
        idle();
        assertNotNull("premium records", service.mFilterRecordingFile);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theFloatingWindowIsAddedMovedResizedHiddenAndRemoved() throws Exception {
        prefs.edit().putBoolean("chkPreview", true).commit();
        app.startService(new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.FakeBind"));
        MainService service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));

        service.SetPreviewFilter(); // the one-click filter camera has no screen: its surface goes into the window
        assertEquals(1, windows.getViews().size());
        View window = service.rootView;
        assertSame(window, windows.getViews().get(0));
        assertSame(window, service.mRecordableSurfaceView.getParent());
        WindowManager.LayoutParams params = service.params;
        assertEquals(100, params.x);
        assertEquals(500, params.width);

        touch(window, MotionEvent.ACTION_DOWN, 150, 150);
        touch(window, MotionEvent.ACTION_MOVE, 250, 350);
        touch(window, MotionEvent.ACTION_UP, 250, 350);
        assertEquals(200, params.x);
        assertEquals(300, params.y);
        assertEquals(200, prefs.getInt("PreviewLocationX", 0));
        assertEquals(300, prefs.getInt("PreviewLocationY", 0));

        Thread.sleep(600); // not a double tap
        touch(window, MotionEvent.ACTION_DOWN, 200 + 480, 300 + 590); // the bottom-right corner resizes
        touch(window, MotionEvent.ACTION_MOVE, 200 + 700, 300 + 800);
        long released = System.currentTimeMillis();
        touch(window, MotionEvent.ACTION_UP, 200 + 700, 300 + 800);
        assertTrue(service.startTime >= released);
        assertEquals(700, params.width);
        assertEquals(800, params.height);
        assertEquals(200, params.x);
        assertEquals(800, prefs.getInt("PreviewLocationHeight", 0));
        assertEquals(View.VISIBLE, window.getVisibility());

        service.startTime = System.currentTimeMillis(); // the release just now, however busy the machine is
        touch(window, MotionEvent.ACTION_DOWN, 300, 400); // second tap within 500 ms hides it
        assertEquals(View.GONE, window.getVisibility());
        assertTrue(service.IsPreviewStoppedFromDoubleClick);

        app.startForegroundService(new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill"));
        idle();
        assertTrue(windows.getViews().isEmpty());
        assertNull(service.rootView);
    }

    @Test
    public void theFilterScreenLeftAfterTheServiceWentAwayLetsGoOfItsBinding() {
        CameraFilterFragment fragment = openFilterScreen();
        fragment.mServiceConnection.onServiceDisconnected(null); // the service stopped
        assertTrue(shadowOf(fragment.requireActivity()).clickMenuItem(R.id.nav_classic_record));
        idle();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(fragment.mServiceConnection));
    }
}
