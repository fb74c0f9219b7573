package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.selvitro.BVRTrimmer.BVRTrimmer;
import com.selvitro.BVRTrimmer.view.RangeSeekBarView;
import com.selvitro.backgroundcapturecamera.Editor.VideoEditorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trim and edit, from the gallery's intent to the new MP4. The host's MediaExtractor/MediaMuxer/MediaCodec
 * shadows can't read or write a real MP4 (the extractor finds no track in a file, the muxer writes bare sample
 * bytes), so the composer takes its no-re-encoding path: it copies the samples from the key frame at or before
 * the start up to the end. The player and metadata reader can't read files either: the test tells them the
 * made file's duration and size. MediaStore is a small provider keeping its rows as files.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimAndEditTest {

    private static final int FPS = 10;
    private static final int GOP_SECONDS = 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        MediaStoreStandIn.dir = folder.newFolder("media");
        MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void trimmingWritesTheSelectionFromItsKeyFrame() throws Exception {
        TrimmerActivity activity = openTrimmer(20);
        BVRTrimmer trimmer = activity.mVideoTrimmer;
        // drag the handles a quarter of the timeline inwards: 5 s to 15 s
        RangeSeekBarView bar = trimmer.mRangeSeekBarView;
        float quarter = (bar.getWidth() - 2 * bar.mThumbs.get(0).mWidthBitmap) / 4f;
        drag(bar, bar.mThumbs.get(0).mPos + 6, quarter);
        drag(bar, bar.mThumbs.get(1).mPos + bar.mThumbs.get(0).mWidthBitmap + 6, -quarter);
        assertEquals(5000, trimmer.mStartPosition);
        assertEquals(15000, trimmer.mEndPosition);

        File output = save(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("POSITION", -1));
        // the copy starts at the key frame at 4 s
        assertEquals(11.0, durationSeconds(output), 0.01);
    }

    @Test
    public void aTrimUnderASecondWritesTheSecondFromItsKeyFrame() throws Exception {
        TrimmerActivity activity = openTrimmer(20);
        BVRTrimmer trimmer = activity.mVideoTrimmer;
        // 6 s (a key frame) to 6.5 s; saving widens it to 7 s
        RangeSeekBarView bar = trimmer.mRangeSeekBarView;
        float range = bar.getWidth() - 2 * bar.mThumbs.get(0).mWidthBitmap;
        drag(bar, bar.mThumbs.get(0).mPos + 6, range * 0.3f);
        drag(bar, bar.mThumbs.get(1).mPos + bar.mThumbs.get(0).mWidthBitmap + 6, -range * 0.675f);
        assertEquals(6000, trimmer.mStartPosition);
        assertEquals(6500, trimmer.mEndPosition);

        File output = save(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7000, trimmer.mEndPosition);
        List<Sample> samples = MovieCreator.build(output.getPath()).getTracks().get(0).getSamples();
        assertEquals(FPS, samples.size());
        for (int i = 0; i < FPS; i++) {
            assertEquals(6 * FPS + i, samples.get(i).asByteBuffer().get(0));
        }
    }

    @Test
    public void aTrimThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        TrimmerActivity activity = openTrimmer(20);
        try (FileOutputStream out = new FileOutputStream(activity.inputItem.AbsolutePath)) {
            out.write(new byte[64]);
        }
        savedTrimIsReportedAsFailed(activity);
    }

    @Test
    public void aTrimWhoseInputIsGoneIsReportedAsFailedBeforeRendering() throws Exception {
        TrimmerActivity activity = openTrimmer(20);
        assertTrue(new File(activity.inputItem.AbsolutePath).delete());
        savedTrimIsReportedAsFailed(activity);
    }

    /** Saves a cut of the opened video: the gallery gets the failure, and the MediaStore row made for it is gone. */
    private static void savedTrimIsReportedAsFailed(TrimmerActivity activity) throws Exception {
        RangeSeekBarView bar = activity.mVideoTrimmer.mRangeSeekBarView;
        drag(bar, bar.mThumbs.get(0).mPos + 6, (bar.getWidth() - 2 * bar.mThumbs.get(0).mWidthBitmap) / 4f);
        activity.findViewById(R.id.btSave).performClick();
        waitForFinish(activity);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertTrue(MediaStoreStandIn.files.isEmpty());
    }

    @Test
    public void aSecondSaveFailingEarlyKeepsTheFirstTrim() throws Exception {
        TrimmerActivity activity = openTrimmer(20);
        RangeSeekBarView bar = activity.mVideoTrimmer.mRangeSeekBarView;
        drag(bar, bar.mThumbs.get(0).mPos + 6, (bar.getWidth() - 2 * bar.mThumbs.get(0).mWidthBitmap) / 4f);
        File first = save(activity);
        // the saved trim is the only row: no second one is added for it
        assertEquals(1, MediaStoreStandIn.files.size());
        // the second save cannot read the duration
        ShadowMediaMetadataRetriever.reset();
        activity.findViewById(R.id.btSave).performClick();
        idle();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertTrue(MediaStoreStandIn.files.containsValue(first));
        assertTrue(first.exists());
    }

    @Test
    public void trimOfMoreThanSixtySecondsIsNotTaken() throws Exception {
        TrimmerActivity activity = openTrimmer(90);
        BVRTrimmer trimmer = activity.mVideoTrimmer;
        // a 90 s video starts with the middle 60 s selected; dragging the end to the end pulls the start along
        assertEquals(15000, trimmer.mStartPosition);
        RangeSeekBarView bar = trimmer.mRangeSeekBarView;
        drag(bar, bar.mThumbs.get(1).mPos + bar.mThumbs.get(0).mWidthBitmap + 6, bar.getWidth());
        assertEquals(90000, trimmer.mEndPosition);
        int selected = trimmer.mEndPosition - trimmer.mStartPosition;
        assertTrue("selected " + selected, selected > 59000 && selected <= 61000);

        File output = save(activity);
        double seconds = durationSeconds(output);
        assertTrue("written " + seconds, seconds >= selected / 1000.0 && seconds <= selected / 1000.0 + GOP_SECONDS);
    }

    @Test
    public void editorWritesTheFilteredVideoAsNewFileAndReturnsIt() throws Exception {
        File input = makeMp4(8);
        Intent intent = galleryIntent(VideoEditorActivity.class, input);
        ActivityController<VideoEditorActivity> controller = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup();
        VideoEditorActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycle_item_list);
        idle();
        TextView sepia = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.row_item);
            if (row.getText().toString().equals("Sepia")) {
                sepia = row;
            }
        }
        assertNotNull(sepia);
        sepia.performClick();
        assertEquals(Constants.VideoEditor_FilterType.Sepia, activity.selectedFilterType);

        activity.findViewById(R.id.btnSaveEditor).performClick();
        waitForFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(7, result.getIntExtra("POSITION", -1));
        File output = MediaStoreStandIn.files.get(ContentUris.parseId(result.getData()));
        assertTrue(output.getName().startsWith("KVRE-"));
        assertEquals(8.0, durationSeconds(output), 0.01);
    }

    @Test
    public void editorHidesTheLevelForAFilterWithoutOne() throws Exception {
        Intent intent = galleryIntent(VideoEditorActivity.class, makeMp4(8));
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_item_list);
        idle();
        Map<String, TextView> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.row_item);
            rows.put(row.getText().toString(), row);
        }
        rows.get("Brightness").performClick();
        assertEquals(View.VISIBLE, activity.seekbar.getVisibility());
        rows.get("Rotate").performClick();
        assertEquals(View.GONE, activity.seekbar.getVisibility());
        assertEquals(View.GONE, activity.txtseekbar.getVisibility());
    }

    private TrimmerActivity openTrimmer(int seconds) throws Exception {
        File input = makeMp4(seconds);
        Intent intent = galleryIntent(TrimmerActivity.class, input);
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        idle();
        VideoView video = activity.mVideoTrimmer.mVideoView;
        shadowOf(video).setDuration(seconds * 1000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        return activity;
    }

    private Intent galleryIntent(Class<?> activity, File input) {
        Uri uri = Uri.fromFile(input);
        Map<Integer, String> facts = new HashMap<>();
        facts.put(MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (durationSecondsUnchecked(input) * 1000)));
        facts.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        facts.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        facts.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (Map.Entry<Integer, String> fact : facts.entrySet()) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    fact.getKey(), fact.getValue());
        }
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("POSITION", 7)
                .putExtra("sqItem.AbsolutePath", input.getPath())
                .putExtra("sqItem.IsUri", true)
                .putExtra("sqItem.FileName", input.getName())
                .putExtra("sqItem.uri", uri.toString())
                .putExtra("sqItem.IsExternal", false);
    }

    private File save(TrimmerActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btSave).performClick();
        waitForFinish(activity);
        for (File file : MediaStoreStandIn.files.values()) {
            if (file.getName().startsWith("KVRT-")) {
                return file;
            }
        }
        throw new AssertionError("no trimmed file");
    }

    private static void waitForFinish(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("activity did not finish", activity.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float x, float dx) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private static double durationSeconds(File file) throws IOException {
        Movie movie = MovieCreator.build(file.getPath());
        double seconds = 0;
        for (Track track : movie.getTracks()) {
            seconds = Math.max(seconds, track.getDuration() / (double) track.getTrackMetaData().getTimescale());
        }
        return seconds;
    }

    private static double durationSecondsUnchecked(File file) {
        try {
            return durationSeconds(file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An MP4 with one 320x240 video track of small samples, FPS a second, a key frame every GOP_SECONDS. */
    private File makeMp4(int seconds) throws IOException {
        int count = seconds * FPS;
        final long[] durations = new long[count];
        final long[] sync = new long[(count + GOP_SECONDS * FPS - 1) / (GOP_SECONDS * FPS)];
        final List<Sample> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            durations[i] = 1;
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, (byte) (i >> 8), 1, 2, 3, 4, 5, 6})));
            if (i % (GOP_SECONDS * FPS) == 0) {
                sync[i / (GOP_SECONDS * FPS)] = i + 1;
            }
        }
        final TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(FPS);
        meta.setTrackId(1);
        meta.setWidth(320);
        meta.setHeight(240);
        final SampleDescriptionBox stsd = new SampleDescriptionBox();
        VisualSampleEntry entry = new VisualSampleEntry("mp4v");
        entry.setDataReferenceIndex(1);
        entry.setWidth(320);
        entry.setHeight(240);
        stsd.addBox(entry);
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("video") {
            @Override
            public SampleDescriptionBox getSampleDescriptionBox() {
                return stsd;
            }

            @Override
            public long[] getSampleDurations() {
                return durations;
            }

            @Override
            public long[] getSyncSamples() {
                return sync;
            }

            @Override
            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            @Override
            public String getHandler() {
                return "vide";
            }

            @Override
            public List<Sample> getSamples() {
                return samples;
            }

            @Override
            public void close() {
            }
        });
        File file = folder.newFile("input" + seconds + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }

    /** MediaStore: each inserted row is a file named by its DISPLAY_NAME. */
    public static class MediaStoreStandIn extends ContentProvider {
        static File dir;
        static final Map<Long, File> files = new HashMap<>();
        /** Each row's collection and folder. */
        static final Map<Long, String> places = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = files.size() + 1;
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            files.put(id, new File(dir, name != null ? name : "row" + id));
            places.put(id, uri.getPath() + " " + values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return files.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            File file = files.remove(ContentUris.parseId(uri));
            return file != null && file.delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{files.get(ContentUris.parseId(uri)).getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return places.getOrDefault(ContentUris.parseId(uri), "").contains("/images/") ? "image/jpeg" : "video/mp4";
        }
    }
}
