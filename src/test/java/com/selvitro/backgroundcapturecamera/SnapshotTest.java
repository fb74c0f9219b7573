package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Vibrator;
import android.speech.tts.Voice;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Range;
import android.util.Rational;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.TestWatch;
import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Snapshot mode as the snapshot screens drive the service (single, continuous, HDR, OCR),
 * and the one-click snapshot icon. The camera answers still captures with JPEGs of a scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.class, CameraStandIn.class, CameraStandIn.Reader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private ServiceController<MainService> controller;
    private MainService service;
    private int startId;
    private ShadowCameraCharacteristics shadowBack;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowBack = ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowBack.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadowBack.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        TrimAndEditTest.MediaStoreStandIn.dir = folder.newFolder("media");
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        CameraStandIn.reset(halves(Color.rgb(40, 40, 40), Color.rgb(220, 220, 220)));
        TestWatch.reset();
        MainService.transcriptionNodeId = null;
    }

    /** No watch for the next class's tests. */
    @After
    public void tearDown() {
        TestWatch.reset();
        MainService.transcriptionNodeId = null;
    }

    /** The camera sees a dark left half and a bright right half. */
    private static Bitmap halves(int left, int right) {
        Bitmap scene = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, 80, 90, paint);
        return scene;
    }

    private Intent action(String name) {
        return new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action." + name);
    }

    /** As CameraSnapshotFragment starts snapshot mode: FakeBind, bind, then the mode's action. */
    private void startSnapshots(String mode, boolean hdr, boolean ocr) {
        controller = Robolectric.buildService(MainService.class, action("FakeBind"));
        controller.create().startCommand(0, ++startId);
        service = ((MainService.MyBinder) controller.get().onBind(action("StartAndBind"))).getService();
        service.StartForegroundFromGUI(true);
        send(action(mode).putExtra("swSnapshotHdr", hdr).putExtra("swSnapshotOCR", ocr));
    }

    private void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, ++startId);
        idleService();
    }

    private void idleService() {
        shadowOf(service.mBackgroundHandler.getLooper()).idle();
        shadowOf(service.mBackgroundHandler.getLooper()).idle();
    }

    /** The shutter of the snapshot screens. */
    private void shutter(boolean hdr, boolean ocr) {
        send(action("MakeSnapshotFromCameraFragment").putExtra("swSnapshotHdr", hdr).putExtra("swSnapshotOCR", ocr));
    }

    private static List<File> saved(String extension) {
        List<File> files = new ArrayList<>();
        for (File file : TrimAndEditTest.MediaStoreStandIn.files.values()) {
            if (file.getName().startsWith("KVR_") && (extension.isEmpty() ? !file.getName().contains(".") : file.getName().endsWith(extension))) {
                files.add(file);
            }
        }
        return files;
    }

    private static int red(Bitmap bitmap, float x, float y) {
        return Color.red(bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight())));
    }

    @Test
    public void theShutterWhileRecordingSavesAStillAndTheRecordingGoesOn() throws Exception {
        RecordingTest.recorder(shadowBack, folder.newFolder("videos"));
        prefs.edit().putBoolean("chksnapshot", true).commit();
        startSnapshots("StartAndRecord", false, false);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording, service.getTimestamp().mEnmState);
        assertEquals("snapshot while recording: a still as it starts", 1, saved("").size());

        shutter(false, false);

        assertEquals(2, saved("").size());
        assertNotNull("a JPEG", BitmapFactory.decodeFile(saved("").get(1).getPath()));
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording, service.getTimestamp().mEnmState);
        assertNotNull(service.mMediaRecorder);
    }

    @Test
    public void oneShotGivesOneJpegOfWhatTheCameraSeesAndAConnectedWatchGetsItSmall() {
        TestWatch.connect("watch-1", "setBitmapString");
        startSnapshots("StartAndSnapshotListener", false, false);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot, service.getTimestamp().mEnmState);
        assertTrue(saved("").isEmpty());

        shutter(false, false);

        List<File> pictures = saved("");
        assertEquals(1, pictures.size());
        Bitmap picture = BitmapFactory.decodeFile(pictures.get(0).getPath());
        assertNotNull("a JPEG", picture);
        assertEquals(service.mImageReader.getWidth(), picture.getWidth());
        assertEquals(40, red(picture, 0.25f, 0.5f), 4);
        assertEquals(220, red(picture, 0.75f, 0.5f), 4);
        assertEquals(1, service.getTimestamp().cnt);
        assertTrue("MediaStore took it; nothing left behind", app.getExternalFilesDir(null).list().length == 0);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestWatch.sentCount());
        assertEquals("/bigbitmap", TestWatch.sentPath(0));
        byte[] small = TestWatch.sentData(0);
        assertEquals(120, BitmapFactory.decodeByteArray(small, 0, small.length).getWidth());
    }

    @Test
    public void snapshotSettingsReachTheCameraAndThePicture() throws Exception {
        shadowBack.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{0, 1, 3, 4});
        prefs.edit().putString("SelectedCameraAutofocusImagesListKey_ID0_API2", "4").putString("listImageType", "1")
                .putBoolean("chkVibrateOnImageCapture", true).commit();
        startSnapshots("StartAndSnapshotListener", false, false);
        assertEquals("the autofocus for snapshots", CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
                (int) service.mCaptureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        shutter(false, false);

        List<File> pictures = saved("");
        assertEquals(1, pictures.size());
        byte[] png = Files.readAllBytes(pictures.get(0).toPath());
        assertArrayEquals("a PNG", new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals(220, red(BitmapFactory.decodeByteArray(png, 0, png.length), 0.75f, 0.5f), 4);
        assertTrue("vibrates on the snapshot", shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void continuousGivesOnePicturePerIntervalUntilStopped() {
        prefs.edit().putString("listContinuSnapshot", "1000").commit();
        startSnapshots("StartAndSnapshotListenerContinuousSnapshoting", false, false);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting, service.getTimestamp().mEnmState);

        for (int second = 1; second <= 3; second++) {
            shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofMillis(1000));
            idleService();
            assertEquals(second, saved("").size());
        }

        send(action("StopAndKill"));
        shadowOf(service.mBackgroundHandler.getLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(3, saved("").size());
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
    }

    @Test
    public void hdrMergesBracketedExposuresIntoOnePicture() {
        startSnapshots("StartAndSnapshotListener", true, false);
        shutter(true, false);

        assertEquals("-2, 0 and +2 EV", Arrays.asList(-12, 0, 12), CameraStandIn.compensations);
        List<File> pictures = saved("");
        assertEquals(1, pictures.size());
        Bitmap merged = BitmapFactory.decodeFile(pictures.get(0).getPath());
        // the dark half comes out lighter and the bright half darker than in one exposure (40 and 220)
        assertTrue(red(merged, 0.25f, 0.5f) > 90);
        assertTrue(red(merged, 0.75f, 0.5f) < 170);
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_PostProcess_Finished, service.getTimestamp().mEnmState);
    }

    @Test
    public void ocrSavesAndReadsAloudTheTextInThePicture() throws Exception {
        Bitmap page = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(80);
        canvas.drawText("HELLO 42", 60, 200, paint);
        CameraStandIn.reset(page);
        // the OCR result read aloud (with chkocrTTS off), in the second voice
        prefs.edit().putBoolean("chkocrTTS", false).putString("listprefOcrPlayOptions", "1").putString("listprefOcrVoiceOptions", "1").commit();
        Voice second = new Voice("b-voice", Locale.getDefault(), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        ShadowTextToSpeech.addVoice(second);
        ShadowTextToSpeech.addVoice(new Voice("a-voice", Locale.getDefault(), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));

        startSnapshots("StartAndSnapshotListener", false, true);
        shutter(false, true);

        List<File> documents = saved(".txt");
        assertEquals(1, documents.size());
        assertEquals("HELLO 42", new String(Files.readAllBytes(documents.get(0).toPath()), StandardCharsets.UTF_8));
        assertEquals("the picture is kept too", 1, saved("").size());
        assertEquals("HELLO 42", service.getTimestamp().txt);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        ShadowTextToSpeech shadowTts = shadowOf(tts);
        if (shadowTts.getLastSpokenText() == null) {
            shadowTts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        assertEquals("HELLO 42", shadowTts.getLastSpokenText());
        assertEquals(second, shadowTts.getCurrentVoice());
    }

    @Test
    public void oneClickIconTakesOneSnapshotAndStopsTheService() {
        Robolectric.buildActivity(SnapshotActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        idleService();
        idleService();

        assertEquals(1, saved("").size());
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mainScreensContinuousSnapshotsShowTheStopLabelWhileRunning() {
        CameraMainServiceFragment screen = ServiceHost.mainScreen();
        screen.swContinous.setChecked(true);
        screen.btnSnapshotCamera.performClick();
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen polls the service
        service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting, service.getTimestamp().mEnmState);
        assertEquals(app.getString(R.string.camera_button_snapshot_stop), screen.btnSnapshotCamera.getText().toString());
    }

    @Test
    public void theClassicRecordScreensSnapshotButtonTakesAStillWhileRecording() throws Exception {
        RecordingTest.recorder(shadowBack, folder.newFolder("videos"));
        prefs.edit().putBoolean("chkallowsnapshot", true).commit();
        GalleryActivity activity = (GalleryActivity) ServiceHost.mainScreen().requireActivity();
        shadowOf(activity).clickMenuItem(R.id.nav_classic_record);
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button ignores taps 2 s apart
        activity.findViewById(R.id.btnCamera).performClick();
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording, service.getTimestamp().mEnmState);

        activity.findViewById(R.id.btnCameraSnapshot).performClick();
        ServiceHost.idle();

        assertEquals(1, saved("").size());
    }

    @Test
    public void theClassicSnapshotScreensStopButtonStopsContinuousSnapshots() {
        GalleryActivity activity = (GalleryActivity) ServiceHost.mainScreen().requireActivity();
        shadowOf(activity).clickMenuItem(R.id.nav_classic_snapshot);
        ServiceHost.idle();
        activity.findViewById(R.id.swSnapshotContinuous).performClick();
        activity.findViewById(R.id.btnSnapshotCamera).performClick();
        ServiceHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen polls the service
        service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Listening_Snapshot_Init_Continous_Snapshoting, service.getTimestamp().mEnmState);

        activity.findViewById(R.id.btnSnapshotCamera).performClick();
        ServiceHost.idle();

        assertFalse(MainService.IS_ACTIVITY_RUNNING);
    }
}
