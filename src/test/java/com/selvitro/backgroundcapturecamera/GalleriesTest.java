package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.SpaceProj.MyViewPager;
import com.selvitro.backgroundcapturecamera.SpaceProj.SpacePhotoActivity;
import com.selvitro.backgroundcapturecamera.SpaceProj.SpaceVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The video gallery and the photo gallery: files made in the save location the settings choose are listed, a tap opens
 * the pager, share hands a content Uri on, delete removes the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class GalleriesTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(GalleryActivity.PREF_WIZARD_DONE, true).commit();
        // an app that takes shared videos and photos
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/mp4");
        filter.addDataType("image/jpeg");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        // a real device has been up for a while; the galleries ignore long presses right after start
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static File write(File file, int size, long modified) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    private <T extends Fragment> T openFromMenu(int item, Class<T> screen) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idle();
        assertTrue(shadowOf(activity).clickMenuItem(item));
        idle();
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.gallery_container));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(RecyclerView grid, int position) {
        idle();
        grid.requestLayout();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.album);
    }

    private static View shownPage(MyViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button ok = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        idle();
    }

    @Test
    public void videoGalleryListsRecordingsAndItsPagerSharesAndDeletes() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/BCCD");
        File older = write(new File(movies, "KVR_older.mp4"), 2048, 1_000_000L);
        File newer = write(new File(movies, "KVR_newer.mp4"), 4096, 2_000_000L);

        GalleryFragment gallery = openFromMenu(R.id.nav_videos, GalleryFragment.class);
        assertEquals(2, gallery.mAdapter.getItemCount());
        assertEquals("KVR_newer.mp4", gallery.mFiles.get(0).FileName);
        assertEquals("KVR_older.mp4", gallery.mFiles.get(1).FileName);

        item(gallery.recyclerView, 1).performClick();
        Intent open = shadowOf(gallery.getActivity()).getNextStartedActivity();
        assertEquals(SpaceVideoActivity.class.getName(), open.getComponent().getClassName());
        SpaceVideoActivity pager = Robolectric.buildActivity(SpaceVideoActivity.class, open).setup().get();
        idle();
        assertEquals(1, ((MyViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("KVR_older.mp4", ((Toolbar) pager.findViewById(R.id.toolbarspacevideo)).getTitle().toString());

        View page = shownPage(pager.findViewById(R.id.view_pager));
        page.findViewById(R.id.pagervideo_menu_share).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(app.getPackageName() + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("KVR_older.mp4"));

        page.findViewById(R.id.pagervideo_menu_delete).performClick();
        idle();
        confirm();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, pager.mFiles.size());
    }

    @Test
    public void photoGalleryListsPhotosOpensThePagerAndSharesAndDeletesASelection() throws Exception {
        prefs.edit().putBoolean("checkBoxSaveOnHiddenInternal", true).commit();
        File older = write(new File(app.getExternalFilesDir(null), "KVR_older.jpg"), 1024, 1_000_000L);
        File newer = write(new File(app.getExternalFilesDir(null), "KVR_newer.jpg"), 1024, 2_000_000L);

        ImageGalleryFragment gallery = openFromMenu(R.id.nav_photos, ImageGalleryFragment.class);
        RecyclerView grid = gallery.recyclerView;
        assertEquals(2, grid.getAdapter().getItemCount());

        item(grid, 0).performClick();
        Intent open = shadowOf(gallery.getActivity()).getNextStartedActivity();
        assertEquals(SpacePhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), open.getStringExtra("FileName"));
        assertEquals(0, open.getIntExtra("position", -1));
        assertArrayEquals(new String[]{newer.getAbsolutePath(), older.getAbsolutePath()}, open.getStringArrayExtra("FilesName"));

        item(grid, 1).performLongClick();
        assertEquals("1", gallery.actionMode.getTitle().toString());
        gallery.actionModeCallback.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_share));
        Intent share = shadowOf(gallery.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, shared.size());
        assertEquals(app.getPackageName() + ".provider", shared.get(0).getAuthority());
        assertTrue(shared.get(0).getPath().endsWith("KVR_older.jpg"));

        item(grid, 1).performLongClick();
        gallery.actionModeCallback.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_delete));
        confirm();
        for (int i = 0; i < 200 && older.exists(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, gallery.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void photoPagerSharesAPhotoAsAnImage() throws Exception {
        prefs.edit().putBoolean("checkBoxSaveOnHiddenInternal", true).commit();
        write(new File(app.getExternalFilesDir(null), "KVR_photo.jpg"), 1024, 1_000_000L);
        SpacePhotoActivity pager = Robolectric.buildActivity(SpacePhotoActivity.class,
                new Intent(app, SpacePhotoActivity.class)).setup().get();

        shownPage(pager.findViewById(R.id.view_pager)).findViewById(R.id.pagervideo_menu_share).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertTrue(share.getType(), share.getType().startsWith("image/"));
    }

    @Test
    public void videoPagerShowsDetailsOnTheNextPageWithTheSignedLocation() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES + "/BCCD");
        for (File video : new File[]{write(new File(movies, "KVR_older.mp4"), 2048, 1_000_000L),
                write(new File(movies, "KVR_newer.mp4"), 4096, 2_000_000L)}) {
            DataSource source = DataSource.toDataSource(app, Uri.parse(video.getAbsolutePath()));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_LOCATION, "-33.8688+151.2093/");
        }
        SpaceVideoActivity activity = Robolectric.buildActivity(SpaceVideoActivity.class,
                new Intent(app, SpaceVideoActivity.class).putExtra("POSITION", 1)).setup().get();
        idle();
        MyViewPager pager = activity.findViewById(R.id.view_pager);
        shownPage(pager).findViewById(R.id.pagervideo_menu_info).performClick();

        pager.setCurrentItem(0, false);
        View page = shownPage(pager);
        page.findViewById(R.id.pagervideo_menu_info).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layouttext).getVisibility());
        assertEquals("Lat:-33.8688 Long:+151.2093", ((TextView) page.findViewById(R.id.txtlocation)).getText().toString());
    }

    @Test
    public void photoDeletionConfirmedAfterTheGridReloadedDeletesTheSelectedPhoto() throws Exception {
        prefs.edit().putBoolean("checkBoxSaveOnHiddenInternal", true).commit();
        File older = write(new File(app.getExternalFilesDir(null), "KVR_older.jpg"), 1024, 1_000_000L);
        File newer = write(new File(app.getExternalFilesDir(null), "KVR_newer.jpg"), 1024, 2_000_000L);
        org.robolectric.android.controller.ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        assertTrue(shadowOf(screen.get()).clickMenuItem(R.id.nav_photos));
        idle();
        ImageGalleryFragment gallery = (ImageGalleryFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.gallery_container);

        item(gallery.recyclerView, 1).performLongClick();
        gallery.actionModeCallback.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_delete));
        assertTrue(newer.delete()); // removed elsewhere while the question is open; the grid reloads on resume
        screen.pause().resume();
        idle();
        confirm();
        for (int i = 0; i < 200 && older.exists(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(older.exists());
    }
}
