package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.IntentService.FileUtilAndroid11IntentService;
import com.selvitro.backgroundcapturecamera.IntentService.FileUtilBackupIntentService;
import com.selvitro.backgroundcapturecamera.Settings.SpecialPreferencesFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Hide from the gallery (.nomedia), import old files into MediaStore, back a recording up into the chosen tree. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class StorageToolsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        TrimAndEditTest.MediaStoreStandIn.dir = folder.newFolder("media");
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void specialSettingsHideAndUnhideTheFoldersAndImportTheInternalFolder() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/BCCD");
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/BCCD");
        assertTrue(movies.mkdirs() && pictures.mkdirs());
        File oldVideo = GalleriesTest.write(new File(app.getExternalFilesDir(null), "KVR_oldclip.mp4"), 3000, 1_000_000L);
        File oldPhoto = GalleriesTest.write(new File(app.getExternalFilesDir(null), "KVR_oldphoto.jpg"), 1500, 1_000_000L);

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        SpecialPreferencesFragment special = new SpecialPreferencesFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.gallery_container, special).commitNow();

        SwitchPreferenceCompat hide = special.findPreference("checkBoxHideFromGallery");
        if (hide.isChecked()) {
            hide.performClick();
        }
        hide.performClick();
        assertTrue(new File(movies, ".nomedia").exists());
        assertTrue(new File(pictures, ".nomedia").exists());
        hide.performClick();
        assertFalse(new File(movies, ".nomedia").exists());
        assertFalse(new File(pictures, ".nomedia").exists());

        special.findPreference("btnImportInternalFiles").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !oldVideo.exists() && !oldPhoto.exists());
        java.util.Map<String, Long> imported = new java.util.TreeMap<>();
        for (File row : TrimAndEditTest.MediaStoreStandIn.files.values()) {
            imported.put(row.getName(), row.length());
        }
        assertEquals("{KVR_oldclip=3000, KVR_oldphoto=1500}", imported.toString());
    }

    @Test
    public void backupCopiesTheRecordingIntoTheChosenTree() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UriDir", chosenTree()).commit();
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/BCCD");
        movies.mkdirs();
        File recording = Files.write(new File(movies, "KVR_clip.mp4").toPath(), "a recording".repeat(500).getBytes()).toFile();

        app.startService(new Intent(app, FileUtilBackupIntentService.class)
                .putExtra("FileName", recording.getAbsolutePath())
                .putExtra("ShortFileName", recording.getName()));
        File backup = new File(TreeStandIn.dir, "bckKVR_clip.mp4");
        waitFor(() -> backup.length() == recording.length());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(backup.toPath()));
    }

    /** A removable card's documents provider: document ids are "root" and paths under it. */
    public static class TreeStandIn extends DocumentsProvider {
        static final String AUTHORITY = "com.example.sdcard.documents";
        static final String ROOT = "root";
        static File dir;

        private static File file(String id) {
            return id.equals(ROOT) ? dir : new File(dir, id.substring(ROOT.length() + 1));
        }

        private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

        private static void add(MatrixCursor cursor, String id) {
            File file = file(id);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "video/mp4")
                    .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_DIR_SUPPORTS_CREATE)
                    .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            add(cursor, documentId);
            return cursor;
        }

        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            for (String name : file(parentDocumentId).list()) {
                add(cursor, parentDocumentId + "/" + name);
            }
            return cursor;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId) {
            return documentId.startsWith(parentDocumentId + "/");
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
            String id = parentDocumentId + "/" + displayName;
            try {
                file(id).createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            return id;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
            if (writeFails && mode.equals("w")) {
                throw new FileNotFoundException("card is full");
            }
            return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
        }

        /** Set by a test: opening a document for writing fails. */
        static boolean writeFails;

        @Override
        public void deleteDocument(String documentId) throws FileNotFoundException {
            if (!file(documentId).delete()) {
                throw new FileNotFoundException(documentId);
            }
        }
    }

    /** Robolectric's resolver queries a provider the pre-O way; a documents provider answers the current one only. */
    @Implements(DocumentsProvider.class)
    public static class TreeListing {
        @RealObject
        private DocumentsProvider provider;

        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return provider.query(uri, projection, (Bundle) null, null);
        }

        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                               CancellationSignal signal) {
            return provider.query(uri, projection, (Bundle) null, signal);
        }
    }

    /** The card's tree, chosen in the picker: its uri. */
    private String chosenTree() throws Exception {
        TreeStandIn.dir = folder.newFolder("sdcard");
        ProviderInfo info = new ProviderInfo();
        info.authority = TreeStandIn.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(TreeStandIn.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(TreeStandIn.AUTHORITY, TreeStandIn.ROOT).toString();
    }

    @Test
    public void importMovesTheFolderVideosWhateverTheChosenTreeHolds() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NoMediaExternalDirectory", chosenTree()).commit();
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/BCCD");
        File clip = GalleriesTest.write(new File(movies, "KVR_clip.mp4"), 3000, 1_000_000L);

        FileUtil.CopyDirectoryToMediaStoreUsingIntentService(app);
        waitFor(() -> !clip.exists());
        assertEquals(3000, TrimAndEditTest.MediaStoreStandIn.files.values().iterator().next().length());
    }

    @Test
    @Config(shadows = TreeListing.class)
    public void removingThePhotoFolderMarkerThroughThePickerStartsTheImport() throws Exception {
        Uri tree = Uri.parse(chosenTree());
        File marker = new File(TreeStandIn.dir, ".nomedia");
        assertTrue(marker.createNewFile());
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ImageGalleryFragment gallery = new ImageGalleryFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.gallery_container, gallery).commitNow();
        while (shadowOf(app).getNextStartedService() != null) {
        }

        gallery.onActivityResult(3342, Activity.RESULT_OK, new Intent().setData(tree));
        assertFalse(marker.exists());
        assertEquals(FileUtilAndroid11IntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aBackupThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UriDir", chosenTree()).commit();
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/BCCD");
        File recording = GalleriesTest.write(new File(movies, "KVR_clip.mp4"), 3000, 1_000_000L);

        TreeStandIn.writeFails = true;
        try {
            app.startService(new Intent(app, FileUtilBackupIntentService.class)
                    .putExtra("FileName", recording.getAbsolutePath())
                    .putExtra("ShortFileName", recording.getName()));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            TreeStandIn.writeFails = false;
        }
        assertEquals("Some errors while file backup", ShadowToast.getTextOfLatestToast());
    }
}
