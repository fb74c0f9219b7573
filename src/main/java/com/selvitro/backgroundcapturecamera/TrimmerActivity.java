package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selvitro.BVRTrimmer.BVRTrimmer;
import com.selvitro.BVRTrimmer.interfaces.OnTrimVideoListener;
import com.selvitro.BVRTrimmer.interfaces.OnVideoListener;

import java.io.File;

/**
 * Loads the video described by the launching intent's extras into the trimmer view.
 */
public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnVideoListener {

    public BVRTrimmer mVideoTrimmer;
    public ProgressDialog mProgressDialog;
    public com.selvitro.BVRTrimmer.SquareViewItem  inputItem = null;


    /**
     * Always returns the same fixed data Uri and POSITION 0, whatever was trimmed.
     */
    public final void getResult(){
        mProgressDialog.cancel();

        Intent returnIntent = new Intent();
        returnIntent.setData(Uri.parse("Result to be returned...."));
        returnIntent.putExtra("POSITION", 0);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The trimmed file could not be written: a code other than OK or CANCELED, for which the gallery shows its
     * trimming error.
     */
    public final void getFailure(){
        mProgressDialog.cancel();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("POSITION", 0);
        setResult(Activity.RESULT_FIRST_USER, returnIntent);
        finish();
    }

    /**
     * Leaves without a trimmed file; the gallery sees RESULT_CANCELED.
     */
    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        finish();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        Intent intent = getIntent();

        inputItem = new com.selvitro.BVRTrimmer.SquareViewItem();
        inputItem.AbsolutePath = intent.getStringExtra("sqItem.AbsolutePath");
        inputItem.IsUri = intent.getBooleanExtra("sqItem.IsUri", false);
        // Uri.parse throws NullPointerException when the "sqItem.uri" extra is missing, so callers
        // must always send it.
        inputItem.uri = Uri.parse(intent.getStringExtra("sqItem.uri"));
        inputItem.IsExternal = intent.getBooleanExtra("sqItem.IsExternal", false);
        inputItem.FileName = intent.getStringExtra("sqItem.FileName");



        //setupView()
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(60);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnBVRVideoListener(this);

            mVideoTrimmer.setVideoSquareItem(inputItem);

            // Show the file size in KB or MB
            try {
                long length;
                // Before Android 10, a plain internal item is read by file path. Every other item
                // goes through the content resolver using its uri.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !mVideoTrimmer.inputItem.IsUri && !mVideoTrimmer.inputItem.IsExternal) {
                    length = new File(mVideoTrimmer.inputItem.AbsolutePath).length();
                } else {
                    AssetFileDescriptor afd = mVideoTrimmer.mContext.getContentResolver()
                            .openAssetFileDescriptor(mVideoTrimmer.inputItem.uri, "r");
                    try {
                        length = afd.getLength();
                    } finally {
                        afd.close();
                    }
                }
                // Integer division truncates: 5,000,000 bytes gives 4882 KB, which is over 1000,
                // so it shows 4 MB.
                long fileSizeInKB = length / 1024L;
                if (fileSizeInKB > 1000L) {
                    long fileSizeInMB = fileSizeInKB / 1024L;
                    mVideoTrimmer.mTextSize.setText(String.format("%s %s", fileSizeInMB,
                            mVideoTrimmer.getContext().getString(R.string.megabyte)));
                } else {
                    mVideoTrimmer.mTextSize.setText(String.format("%s %s", fileSizeInKB,
                            mVideoTrimmer.getContext().getString(R.string.kilobyte)));
                }
            } catch (Exception e) {
                Log.e("BVRUltimateTAG", e.toString());
            }

            // Load the video into the player and the timeline
            try {
                // Uses the same condition as the size branch above, so size and playback read from
                // the same source.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !mVideoTrimmer.inputItem.IsUri && !mVideoTrimmer.inputItem.IsExternal) {
                    mVideoTrimmer.mVideoView.setVideoURI(Uri.parse(mVideoTrimmer.inputItem.AbsolutePath));
                    mVideoTrimmer.mVideoView.requestFocus();
                    mVideoTrimmer.mTimeLineView.setVideo(Uri.parse(mVideoTrimmer.inputItem.AbsolutePath));
                } else {
                    mVideoTrimmer.mVideoView.setVideoURI(mVideoTrimmer.inputItem.uri);
                    mVideoTrimmer.mVideoView.requestFocus();
                    mVideoTrimmer.mTimeLineView.setVideo(mVideoTrimmer.inputItem.uri);
                }
            } catch (Exception e) {
                Log.e("BVRUltimateTAG", e.toString());
            }

            // Shown even if either block above failed and only logged.
            mVideoTrimmer.setVideoInformationVisibility(true);
        }

    }
}
