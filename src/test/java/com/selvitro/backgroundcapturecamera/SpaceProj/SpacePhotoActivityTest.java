package com.selvitro.backgroundcapturecamera.SpaceProj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A tap in the photo gallery (ImageGalleryFragment's extras) opens the photo pager at the tapped
 * photo (the list is newest first), read from the storage location the settings choose.
 */
@RunWith(RobolectricTestRunner.class)
public class SpacePhotoActivityTest {

    @Test
    public void opensAtTheTappedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkBoxSaveOnHiddenInternal", true).commit();
        File tapped = writeJpeg(new File(app.getExternalFilesDir(null), "KVR_older.jpg"), 12, 1_000_000L);
        writeJpeg(new File(app.getExternalFilesDir(null), "KVR_newer.jpg"), 4, 2_000_000L);

        Intent intent = new Intent(app, SpacePhotoActivity.class)
                .putExtra("FileName", tapped.getAbsolutePath())
                .putExtra("position", 1);
        SpacePhotoActivity activity = Robolectric.buildActivity(SpacePhotoActivity.class, intent).setup().get();

        MyViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("KVR_older.jpg", activity.adapter.mFiles.get(1).FileName);
        PhotoView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                shown = page.findViewById(R.id.imageView);
            }
        }
        assertNotNull(shown);
        // Glide decodes off the main thread and posts the picture back to it.
        for (int i = 0; i < 200 && shown.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The tapped photo is the landscape one (12x8), the other one is portrait (4x8).
        assertTrue(shown.getDrawable().getIntrinsicWidth() > shown.getDrawable().getIntrinsicHeight());
    }

    private static File writeJpeg(File file, int width, long modified) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void comingBackKeepsTheSwipedToPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkBoxSaveOnHiddenInternal", true).commit();
        writeJpeg(new File(app.getExternalFilesDir(null), "KVR_older.jpg"), 12, 1_000_000L);
        writeJpeg(new File(app.getExternalFilesDir(null), "KVR_newer.jpg"), 4, 2_000_000L);
        ActivityController<SpacePhotoActivity> controller = Robolectric.buildActivity(SpacePhotoActivity.class,
                new Intent(app, SpacePhotoActivity.class).putExtra("position", 1)).setup();
        MyViewPager pager = controller.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(0, false);

        controller.pause().stop().restart().start().resume();
        assertEquals(0, pager.getCurrentItem());
    }
}
