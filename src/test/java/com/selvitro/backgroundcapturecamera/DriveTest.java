package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.selvitro.backgroundcapturecamera.Settings.DrivePreferencesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import googleapis.DriveServer;

/** Drive sign-in and folder, upload after capture, deleting old files, the phone viewer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ServiceHost.class, DriveHost.TokenShadow.class, DriveHost.JobHost.class},
        instrumentedPackages = "com.google.android.gms.auth.GoogleAuthUtil")
public class DriveTest {
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private Application app;
    private SharedPreferences prefs;
    private DriveServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
        server = DriveHost.start(app);
    }

    @After
    public void tearDown() {
        DriveHost.stop();
        TimeZone.setDefault(zone);
    }

    private GalleryActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private List<DriveServer.DriveFile> named(String name) {
        return server.getFiles().stream().filter(f -> f.name.equals(name)).collect(Collectors.toList());
    }

    private DrivePreferencesFragment openDriveSettings(GalleryActivity activity) throws Exception {
        DrivePreferencesFragment fragment = new DrivePreferencesFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.gallery_container, fragment).commitNow();
        return fragment;
    }

    @Test
    public void signingInStoresTheAccountAndCreatesTheFolder() throws Exception {
        GalleryActivity activity = launch();
        DrivePreferencesFragment fragment = openDriveSettings(activity);

        Preference login = fragment.findPreference("pref_drive_login");
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        // the sign-in service: the account is signed in and comes back as the screen's result
        GoogleSignInAccount account = DriveHost.signIn(app, "viewer@example.com");
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        fragment.onActivityResult(454, Activity.RESULT_OK, result);

        DriveHost.await(() -> DriveHost.pendingJobs() > 0);
        assertEquals("viewer@example.com", fragment.accountName);
        assertEquals(1, DriveHost.runJobs());
        DriveHost.await(() -> !prefs.getString("Folder_ID", "").isEmpty());

        List<DriveServer.DriveFile> folders = named("BCC");
        assertEquals(1, folders.size());
        assertEquals(FOLDER_MIME, folders.get(0).mimeType);
        assertEquals(folders.get(0).id, prefs.getString("Folder_ID", ""));
        assertEquals(folders.get(0).id, fragment.mDriveServiceHelper.folderID);
    }

    /** A camera phone signed in, backing up into the folder, saving in its hidden folder. */
    private void signedIn(String folderId) {
        DriveHost.signIn(app, "camera@example.com");
        prefs.edit().putString("Folder_ID", folderId).putString("settings_drive_camera", "Camera1")
                .putBoolean("checkBoxBackupGoogleDriveImages", true).putBoolean("checkBoxBackupGoogleDriveVideos", true)
                .putBoolean("checkBoxBackupGoogleResizeImages", false).putBoolean("checkBoxSaveOnHiddenInternal", true).commit();
    }

    private MainService signedInService(String folderId) throws Exception {
        signedIn(folderId);
        return Robolectric.buildService(MainService.class).create().get();
    }

    private void upload(MainService service, File file, boolean video) throws Exception {
        service.mBackgroundHandler.post(() -> service.UploadToGoogleDrive(file.getPath(), video));
        shadowOf(service.mBackgroundHandler.getLooper()).idle();
    }

    /** Start commands reach the service on the main looper and run on its background thread. */
    private MainService send(String action) {
        app.startService(new Intent(app, MainService.class).setAction("com.selvitro.backgroundcapturecamera.action." + action));
        MainService service = (MainService) ServiceHost.RUNNING.get(MainService.class).get();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(service.mBackgroundHandler.getLooper()).idle();
        }
        return service;
    }

    /** The one file the service left in its hidden folder (kept there, so nothing is moved away). */
    private byte[] savedHidden(String extension) throws Exception {
        File[] files = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(extension));
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    private DriveServer.DriveFile uploaded(String prefix, String folderId) {
        List<DriveServer.DriveFile> files = server.getFiles().stream().filter(f -> f.name.startsWith(prefix)).collect(Collectors.toList());
        assertEquals(1, files.size());
        assertEquals(List.of(folderId), files.get(0).parents);
        return files.get(0);
    }

    /** As the snapshot screen drives the service: listening with its still output, then the shutter. */
    private void snapshot() {
        CameraStandIn.reset(Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        send("FakeBind");
        send("StartAndSnapshotListener");
        send("MakeSnapshotFromCameraFragment");
    }

    @Test
    @Config(shadows = {CameraStandIn.class, CameraStandIn.Reader.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSnapshotOfTheServiceIsUploadedIntoTheFolderWithTheCameraPrefix() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        signedIn(folderId);
        snapshot();

        assertEquals(1, DriveHost.runJobs());
        DriveServer.DriveFile picture = uploaded("Camera1_KVR_", folderId);
        assertEquals("image/jpeg", picture.mimeType);
        assertArrayEquals(savedHidden(".jpg"), picture.content);
    }

    /** The default save place: the MediaStore (the test's provider keeps each row in a file). */
    private void savingInTheMediaStore() {
        TrimAndEditTest.MediaStoreStandIn.dir = app.getCacheDir();
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        prefs.edit().putBoolean("checkBoxSaveOnHiddenInternal", false).commit();
    }

    @Test
    @Config(shadows = {CameraStandIn.class, CameraStandIn.Reader.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSnapshotInTheMediaStoreKeepsTheCameraLabelAndTheViewerShowsIt() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        signedIn(folderId);
        savingInTheMediaStore();
        prefs.edit().putString("settings_drive_camera", "Camera2").commit();
        snapshot();

        assertEquals(1, DriveHost.runJobs());
        File row = TrimAndEditTest.MediaStoreStandIn.files.values().iterator().next();
        DriveServer.DriveFile picture = uploaded("Camera2_KVR_", folderId);
        assertEquals("Camera2_" + row.getName() + ".jpg", picture.name);
        assertArrayEquals(Files.readAllBytes(row.toPath()), picture.content);

        GalleryActivity activity = launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_drive));
        DriveHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof GoogleGalleryFragment);
        GoogleGalleryFragment viewer = (GoogleGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        DriveHost.await(() -> picture.id.equals(viewer.LastFileName));
    }

    @Test
    @Config(shadows = {CameraStandIn.class, CameraStandIn.Reader.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theImageIntervalHoldsBackASnapshotInsideIt() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        signedIn(folderId);
        prefs.edit().putString("settings_drive_image_timeout", "60000").commit();
        snapshot();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        send("MakeSnapshotFromCameraFragment");
        assertEquals(1, DriveHost.runJobs());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(51));
        send("MakeSnapshotFromCameraFragment");
        assertEquals(1, DriveHost.runJobs());
        assertEquals(2, server.getFiles().stream().filter(f -> f.name.startsWith("Camera1_KVR_")).count());
    }

    @Test
    public void aRecordingMovedToTheMediaStoreIsUploadedFromThereIntoTheFolder() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        signedIn(folderId);
        savingInTheMediaStore();
        prefs.edit().putBoolean("IsLegacy", false).putBoolean("chkcamera2", false).putBoolean("chknoaudio", true).commit();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30,
                1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        send("FakeBind");
        MainService service = send("StartAndRecord");
        try (FileOutputStream out = new FileOutputStream(shadowOf(service.mMediaRecorder).getOutputFileDescriptor())) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        send("StopRecord");

        assertEquals(1, DriveHost.runJobs());
        DriveServer.DriveFile video = uploaded("BCC_", folderId);
        assertEquals("video/mp4", video.mimeType);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, video.content);
        File moved = TrimAndEditTest.MediaStoreStandIn.files.values().iterator().next();
        assertArrayEquals(video.content, Files.readAllBytes(moved.toPath()));
    }

    @Test
    public void uploadsWaitForWifiWhenThatIsSet() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        MainService service = signedInService(folderId);
        prefs.edit().putBoolean("checkBoxBackupGoogleOnlyWifi", true).commit();
        File image = new File(app.getFilesDir(), "IMG_1.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        upload(service, image, false);
        assertEquals(0, DriveHost.pendingJobs());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        upload(service, image, false);
        assertEquals(1, DriveHost.runJobs());
        assertEquals(1, named("Camera1_IMG_1.jpg").size());
    }

    @Test
    public void anUploadMovesTheOldFilesOfTheChosenKindToTheTrashAfterTheDeleteInterval() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        String oldImage = server.putFile("Camera1_old.jpg", "image/jpeg", folderId, new byte[]{1}).id;
        String oldVideo = server.putFile("VID_old.mp4", "video/mp4", folderId, new byte[]{2}).id;
        server.setCreatedTime(oldImage, Instant.now().minus(3, ChronoUnit.HOURS).toString());
        server.setCreatedTime(oldVideo, Instant.now().minus(3, ChronoUnit.HOURS).toString());
        MainService service = signedInService(folderId);
        File video = new File(app.getFilesDir(), "VID_1.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        upload(service, video, true); // "Never"
        service.mDriveServiceHelper.mExecutor.submit(() -> { }).get();
        assertFalse(server.getFile(oldImage).trashed);

        prefs.edit().putString("settings_delete_interval", "60").putString("settings_delete_action", "1")
                .putString("settings_delete_action_whatToDelete", "0").commit();
        upload(service, video, true);
        service.mDriveServiceHelper.mExecutor.submit(() -> { }).get();
        assertTrue(server.getFile(oldImage).trashed);
        assertFalse(server.getFile(oldVideo).trashed);
    }

    @Test
    public void theAutomaticDeletionLeavesOldFilesOutsideTheFolder() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        String otherFolder = server.putFile("Holidays", FOLDER_MIME, null, new byte[0]).id;
        String inside = server.putFile("Camera1_old.jpg", "image/jpeg", folderId, new byte[]{1}).id;
        String outside = server.putFile("Beach.jpg", "image/jpeg", otherFolder, new byte[]{2}).id;
        server.setCreatedTime(inside, Instant.now().minus(3, ChronoUnit.HOURS).toString());
        server.setCreatedTime(outside, Instant.now().minus(3, ChronoUnit.HOURS).toString());
        MainService service = signedInService(folderId);
        prefs.edit().putString("settings_delete_interval", "60").commit();
        File video = new File(app.getFilesDir(), "VID_1.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        upload(service, video, true);
        service.mDriveServiceHelper.mExecutor.submit(() -> { }).get();
        assertNull(server.getFile(inside));
        assertNotNull(server.getFile(outside));
    }

    @Test
    public void aVideoUploadThatFailsSendsNoUploadedNotice() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        MainService service = signedInService(folderId);
        prefs.edit().putBoolean("chkNotificationAfterVideoUpload", true).commit();
        File video = new File(app.getFilesDir(), "VID_1.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        upload(service, video, true);
        service.mDriveServiceHelper.mExecutor.submit(() -> { }).get();

        server.stop(); // the network drops before the job runs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertEquals(1, DriveHost.runJobs());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getFiles().stream().noneMatch(f -> f.name.equals("VID_1.mp4")));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOldImagesRemovesOnlyThoseOlderThanTheInterval() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens")); // east of UTC: local time runs ahead of the UTC Drive reads
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        String old = server.putFile("Camera1_old.jpg", "image/jpeg", folderId, new byte[]{1}).id;
        server.setCreatedTime(old, Instant.now().minus(3, ChronoUnit.HOURS).toString());
        server.putFile("Camera1_new.jpg", "image/jpeg", folderId, new byte[]{2});
        server.putFile("VID_old.mp4", "video/mp4", folderId, new byte[]{3});
        server.setCreatedTime(named("VID_old.mp4").get(0).id, Instant.now().minus(3, ChronoUnit.HOURS).toString());
        prefs.edit().putString("settings_delete_interval", "60").commit();
        DriveHost.signIn(app, "viewer@example.com");
        GalleryActivity activity = launch();
        DrivePreferencesFragment fragment = openDriveSettings(activity);
        DriveHost.await(() -> fragment.mDriveServiceHelper != null && folderId.equals(fragment.mDriveServiceHelper.folderID));

        ((Preference) fragment.findPreference("pref_drive_deleteoldImageFiles")).performClick();
        DriveHost.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Google Drive 1 deleted", ShadowToast.getTextOfLatestToast());
        assertNull(server.getFile(old));

        assertEquals(1, named("Camera1_new.jpg").size());
        assertEquals(1, named("VID_old.mp4").size());
    }

    @Test
    public void theViewerShowsTheNewestImageOfEachCameraAndReplacesIt() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        server.putFile("Camera1_IMG1.jpg", "image/jpeg", folderId, new byte[]{1});
        server.putFile("Camera1_IMG2.jpg", "image/jpeg", folderId, new byte[]{2});
        server.putFile("Camera2_IMG3.jpg", "image/jpeg", folderId, new byte[]{3});
        prefs.edit().putString("settings_drive_grid_number", "2").commit();
        DriveHost.signIn(app, "viewer@example.com");
        GalleryActivity activity = launch();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_drive));
        DriveHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof GoogleGalleryFragment);
        GoogleGalleryFragment viewer = (GoogleGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        DriveHost.await(() -> "IMG2.jpg".equals(viewer.txtMain.getText().toString())
                && "IMG3.jpg".equals(viewer.txtMain2Tiles.getText().toString()));
        assertEquals(named("Camera1_IMG2.jpg").get(0).id, viewer.LastFileName);
        assertNull(viewer.img.getBackground());

        String newer = server.putFile("Camera1_IMG4.jpg", "image/jpeg", folderId, new byte[]{4}).id;
        DriveHost.await(() -> {
            if (!newer.equals(viewer.LastFileName)) {
                viewer.RestartAdapter();
            }
            return newer.equals(viewer.LastFileName);
        });
        assertEquals(R.drawable.border_image, shadowOf(viewer.img.getBackground()).getCreatedFromResId());
        DriveHost.await(() -> "IMG4.jpg".equals(viewer.txtMain.getText().toString()));
        assertEquals("IMG3.jpg", viewer.txtMain2Tiles.getText().toString());
        assertTrue(new File(app.getCacheDir(), "lastImg.jpg").exists());
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(app.getCacheDir(), "lastImg.jpg").toPath()));
    }

    @Test
    public void rescalingTheViewerRedrawsWithoutTheNewImageAlert() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        String shown = server.putFile("Camera1_IMG1.jpg", "image/jpeg", folderId, new byte[]{1}).id;
        DriveHost.signIn(app, "viewer@example.com");
        GalleryActivity activity = launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_drive));
        DriveHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof GoogleGalleryFragment);
        GoogleGalleryFragment viewer = (GoogleGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        DriveHost.await(() -> shown.equals(viewer.LastFileName));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.gallery_scale));
        assertNull(viewer.img.getBackground());
    }

    @Test
    public void aTileWhoseDownloadFailsKeepsItsPictureAndLabel() throws Exception {
        String folderId = server.putFile("BCC", FOLDER_MIME, null, new byte[0]).id;
        server.putFile("Camera1_IMG1.jpg", "image/jpeg", folderId, new byte[]{1});
        DriveHost.signIn(app, "viewer@example.com");
        GalleryActivity activity = launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.nav_drive));
        DriveHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container) instanceof GoogleGalleryFragment);
        GoogleGalleryFragment viewer = (GoogleGalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        DriveHost.await(() -> "IMG1.jpg".equals(viewer.txtMain.getText().toString()));

        // a file gone from Drive between the listing and its download
        viewer.downloadTile("gone", "Camera1_IMG2.jpg", "lastImg.jpg", viewer.img, viewer.txtMain);
        DriveHost.await(() -> ShadowLog.getLogsForTag("BccTAG").stream().anyMatch(item -> item.msg.startsWith("downloadTile: ")));
        assertEquals("IMG1.jpg", viewer.txtMain.getText().toString());
    }
}
