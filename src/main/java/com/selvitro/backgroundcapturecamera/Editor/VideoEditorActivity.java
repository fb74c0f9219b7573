package com.selvitro.backgroundcapturecamera.Editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.Constants;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.videoeditor.Rotation;
import com.selvitro.videoeditor.composer.Mp4Composer;
import com.selvitro.videoeditor.filter.GlFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Applies one filter from the list to the video the gallery passed in (same extras as the trimmer) and
 * writes the result as a new MP4: a MediaStore row in Movies/KVRD from Android 10, else a file in KVR.
 * Returns RESULT_OK with the new file's uri and the gallery POSITION.
 */
public class VideoEditorActivity extends AppCompatActivity {

    public String TAG = "BVRUltimateTAG";
    public Constants.VideoEditor_FilterType selectedFilterType = Constants.VideoEditor_FilterType.None;
    public SeekBar seekbar;
    public TextView txtseekbar;
    public RadioGroup radColorGroup;
    public RadioGroup radSettingsGroup;
    public RadioGroup radRotate;
    public RadioGroup radFasterGroup;
    public ProgressDialog mProgressDialog;

    private Uri outputUri;
    private ParcelFileDescriptor inputPfd;
    private ParcelFileDescriptor outputPfd;

    private static final String VERTEX_SHADER = GlFilter.DEFAULT_VERTEX_SHADER;
    private static final String FRAGMENT_HEAD = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "uniform float level;\n"
            + "uniform float texelWidth;\n"
            + "uniform float texelHeight;\n"
            + "uniform sampler2D wTexture;\n"
            + "const highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "vec4 c = texture2D(sTexture, vTextureCoord);\n";

    /** A filter with a strength (level 0..1 from the seek bar) and the output's texel size. */
    public static class LevelFilter extends GlFilter {
        public final float level;
        private float texelWidth;
        private float texelHeight;

        public LevelFilter(String body, float level) {
            super(VERTEX_SHADER, FRAGMENT_HEAD + body + "}\n");
            this.level = level;
        }

        @Override
        public void setFrameSize(int width, int height) {
            texelWidth = 1f / width;
            texelHeight = 1f / height;
        }

        @Override
        public void onDraw() {
            GLES20.glUniform1f(getHandle("level"), level);
            GLES20.glUniform1f(getHandle("texelWidth"), texelWidth);
            GLES20.glUniform1f(getHandle("texelHeight"), texelHeight);
        }
    }

    /** Lays a text label (its own texture, unit 1) over a strip an eighth of the frame high, at the top or bottom. */
    public static class WaterMarkFilter extends LevelFilter {
        private final Bitmap label;
        private final int[] texture = new int[1];

        public WaterMarkFilter(String text, int color, boolean top) {
            // level: the strip's lower edge, counted from the bottom of the frame
            super("vec2 p = vec2(gl_FragCoord.x * texelWidth, (gl_FragCoord.y * texelHeight - level) * 8.0);\n"
                    + "vec4 mark = texture2D(wTexture, vec2(p.x, 1.0 - p.y));\n"
                    + "float inside = step(0.0, p.y) * step(p.y, 1.0);\n"
                    + "gl_FragColor = vec4(mix(c.rgb, mark.rgb, mark.a * inside), 1.0);\n", top ? 0.85f : 0.025f);
            label = Bitmap.createBitmap(1024, 128, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(64);
            new Canvas(label).drawText(text, 24, 88, paint);
        }

        @Override
        public void setup() {
            super.setup();
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, label, 0);
        }

        @Override
        public void onDraw() {
            super.onDraw();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glUniform1i(getHandle("wTexture"), 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }

        @Override
        public void release() {
            if (texture[0] != 0) {
                GLES20.glDeleteTextures(1, texture, 0);
                texture[0] = 0;
            }
            super.release();
        }
    }

    /** Shows the seek bar's value beside it. */
    private final class LevelText implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            txtseekbar.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        seekbar = findViewById(R.id.seekBarEditor);
        txtseekbar = findViewById(R.id.txt_seek_gamma);
        radColorGroup = findViewById(R.id.radColorWaterMark);
        radSettingsGroup = findViewById(R.id.radSettingsWaterMark);
        radRotate = findViewById(R.id.radRotate);
        radFasterGroup = findViewById(R.id.radFaster);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        seekbar.setOnSeekBarChangeListener(new LevelText());

        ArrayList<videoeditor_item> items = new ArrayList<>();
        for (Constants.VideoEditor_FilterType type : Constants.VideoEditor_FilterType.values()) {
            if (type != Constants.VideoEditor_FilterType.None) {
                items.add(new videoeditor_item(type.name(), type));
            }
        }
        videoeditor_arrayadapter adapter = new videoeditor_arrayadapter();
        adapter.itemList = items;
        adapter.listItemLayout = R.layout.videoeditor_list_item;
        adapter.TAG = TAG;
        adapter.onClickListener = new VideoEditorActivity$1(this);
        RecyclerView list = findViewById(R.id.recycle_item_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);

        findViewById(R.id.btnSaveEditor).setOnClickListener(view -> applyFilter());
    }

    /** The filter for the chosen type; Rotate and Faster keep the picture and set the composer instead. */
    private GlFilter buildFilter(Mp4Composer composer) {
        float level = seekbar.getProgress() / 100f;
        switch (selectedFilterType) {
            case ToneFilter:
                return new LevelFilter("gl_FragColor = vec4(c.r * 1.1 + 0.05, c.g * 1.02, c.b * 0.85, 1.0);\n", level);
            case Brightness:
                return new LevelFilter("gl_FragColor = vec4(c.rgb + vec3(level * 0.5), 1.0);\n", level);
            case Sepia:
                return new LevelFilter("gl_FragColor = vec4(dot(c.rgb, vec3(.393, .769, .189)),"
                        + " dot(c.rgb, vec3(.349, .686, .168)), dot(c.rgb, vec3(.272, .534, .131)), 1.0);\n", level);
            case BlackWhite:
                return new LevelFilter("gl_FragColor = vec4(vec3(dot(c.rgb, weight)), 1.0);\n", level);
            case Sharpen:
                return new LevelFilter("vec2 dx = vec2(texelWidth, 0.0);\nvec2 dy = vec2(0.0, texelHeight);\n"
                        + "vec3 around = texture2D(sTexture, vTextureCoord - dx).rgb + texture2D(sTexture, vTextureCoord + dx).rgb"
                        + " + texture2D(sTexture, vTextureCoord - dy).rgb + texture2D(sTexture, vTextureCoord + dy).rgb;\n"
                        + "float amount = level * 4.0;\n"
                        + "gl_FragColor = vec4(c.rgb * (1.0 + 4.0 * amount) - around * amount, 1.0);\n", level);
            case Contrast:
                return new LevelFilter("gl_FragColor = vec4((c.rgb - 0.5) * (1.0 + level * 2.0) + 0.5, 1.0);\n", level);
            case GammaCorrection:
                return new LevelFilter("gl_FragColor = vec4(pow(c.rgb, vec3(1.0 / (0.5 + level * 2.0))), 1.0);\n", level);
            case WaterMark: {
                int checked = radColorGroup.getCheckedRadioButtonId();
                int color = checked == R.id.radWaterMarkRed ? Color.RED
                        : checked == R.id.radWaterMarkYellow ? Color.YELLOW : Color.WHITE;
                String location = getIntent().getStringExtra("sqItem.Location");
                String text = location != null && !location.isEmpty() ? location
                        : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
                return new WaterMarkFilter(text, color,
                        radSettingsGroup.getCheckedRadioButtonId() != R.id.radWaterMarkBottom);
            }
            case Rotate:
                composer.rotation = Rotation.ROTATION_90;
                break;
            case Faster:
                composer.speed = radFasterGroup.getCheckedRadioButtonId() == R.id.radFaster4 ? 4 : 2;
                break;
            default:
                break;
        }
        return new GlFilter();
    }

    private void applyFilter() {
        Intent intent = getIntent();
        Uri inputUri = Uri.parse(intent.getStringExtra("sqItem.uri"));
        boolean byPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !intent.getBooleanExtra("sqItem.IsUri", false)
                && !intent.getBooleanExtra("sqItem.IsExternal", false);
        String fileName = "KVRE-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
        Mp4Composer composer;
        try {
            if (byPath) {
                File output = new File(Environment.getExternalStorageDirectory(), "KVR" + File.separator + fileName);
                output.getParentFile().mkdirs();
                outputUri = Uri.fromFile(output);
                composer = new Mp4Composer(intent.getStringExtra("sqItem.AbsolutePath"), output.getPath());
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File output = new File(Environment.getExternalStorageDirectory(), "KVR" + File.separator + fileName);
                    output.getParentFile().mkdirs();
                    outputUri = Uri.fromFile(output);
                    outputPfd = ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "KVRD");
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    outputUri = getContentResolver().insert(MediaStore.Video.Media.getContentUri("external_primary"), values);
                    outputPfd = getContentResolver().openFileDescriptor(outputUri, "w");
                }
                inputPfd = getContentResolver().openFileDescriptor(inputUri, "r");
                composer = new Mp4Composer(inputPfd.getFileDescriptor(), outputPfd.getFileDescriptor());
            }
        } catch (Exception e) {
            Log.e(TAG, "VideoEditorActivity: " + e);
            closeDescriptors();
            if (outputUri != null) {
                if ("file".equals(outputUri.getScheme())) {
                    new File(outputUri.getPath()).delete();
                } else {
                    getContentResolver().delete(outputUri, null, null);
                }
            }
            finishWith(Activity.RESULT_CANCELED);
            return;
        }
        composer.filter = buildFilter(composer);
        composer.listener = new EditListener();
        mProgressDialog.show();
        composer.start();
    }

    private final class EditListener implements Mp4Composer.Listener {
        @Override
        public void onProgress(double progress) {
        }

        @Override
        public void onCurrentWrittenVideoTime(long timeUs) {
        }

        @Override
        public void onCompleted() {
            closeDescriptors();
            if (!"file".equals(outputUri.getScheme())) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(outputUri, values, null, null);
            }
            finishWith(Activity.RESULT_OK);
        }

        @Override
        public void onFailed(Exception exception) {
            Log.e(TAG, "VideoEditorActivity: " + exception);
            closeDescriptors();
            if ("file".equals(outputUri.getScheme())) {
                new File(outputUri.getPath()).delete();
            } else {
                getContentResolver().delete(outputUri, null, null);
            }
            finishWith(Activity.RESULT_CANCELED);
        }
    }

    private void closeDescriptors() {
        try {
            if (inputPfd != null) {
                inputPfd.close();
            }
            if (outputPfd != null) {
                outputPfd.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "VideoEditorActivity: " + e);
        }
    }

    private void finishWith(int resultCode) {
        mProgressDialog.cancel();
        Intent result = new Intent();
        if (resultCode == Activity.RESULT_OK) {
            result.setData(outputUri);
        }
        result.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
        setResult(resultCode, result);
        finish();
    }
}
