/*
 * Lets the user choose a start and an end point in a video with a range bar, play that selection,
 * and save it as a trimmed MP4 through Mp4Composer. When the video is prepared, the view is sized,
 * the duration is read and a default selection is set. After that, thumb moves, seek bar drags and
 * the MessageHandler playback loop keep mStartPosition, mEndPosition, the progress bar and the
 * time texts in step. Saving either reports the untouched input at once, or reads the input's
 * size, rotation and bitrate and renders into one of three places: a document tree picked earlier,
 * a MediaStore row on Android Q and later, or a plain file under external storage. Outcomes reach
 * the host by casting the trim listener to TrimmerActivity and calling getResult or getFailure.
 */
package com.selvitro.BVRTrimmer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.selvitro.BVRTrimmer.interfaces.OnProgressVideoListener;
import com.selvitro.BVRTrimmer.interfaces.OnTrimVideoListener;
import com.selvitro.BVRTrimmer.interfaces.OnVideoListener;
import com.selvitro.BVRTrimmer.view.ProgressBarView;
import com.selvitro.BVRTrimmer.view.RangeSeekBarView;
import com.selvitro.BVRTrimmer.view.Thumb;
import com.selvitro.BVRTrimmer.view.TimeLineView;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.TrimmerActivity;
import com.selvitro.videoeditor.FillMode;
import com.selvitro.videoeditor.Rotation;
import com.selvitro.videoeditor.VideoFormatMimeType;
import com.selvitro.videoeditor.composer.Mp4Composer;
import com.selvitro.videoeditor.filter.GlFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Compound view built from view_time_line. Before a save, the host must call setVideoSquareItem
 * and setOnTrimVideoListener. The save paths dereference inputItem directly and cast the listener
 * to TrimmerActivity, so any other listener type throws a ClassCastException. setMaxDuration
 * should be called before the video is prepared, because setSeekBarPosition reads mMaxDuration at
 * that point.
 */
public class BVRTrimmer extends FrameLayout {

    private static final String TAG = "BVRUltimateTAG";
    /**
     * Describes the input. Its IsUri, IsExternal, AbsolutePath, uri and FileName fields decide how
     * each save path opens the source, whether by path, by content Uri or by display name inside
     * the saved document tree.
     */
    public SquareViewItem inputItem = null;

    /**
     * Set only in the MediaStore branch. The onCompleted callback of that branch reuses this
     * resolver and contentValues to clear IS_PENDING on the inserted row.
     */
    public ContentResolver resolver;
    public ContentValues contentValues;
    public final SharedPreferences mSharedPreferences;
    /**
     * Destination folder. It stays null until setDestinationPath is called or getDestinationPath
     * fills in the default.
     */
    public String mFinalPath;

    /**
     * Longest allowed selection in milliseconds, set through setMaxDuration. It is 0 until that
     * call.
     */
    public int mMaxDuration;
    /**
     * Order matters. Index 0 forwards to updateVideoProgress, and index 1 is the progress
     * indicator. notifyProgressUpdate(false) calls only index 1.
     */
    public final ArrayList<OnProgressVideoListener> mListeners;

    public OnTrimVideoListener mOnTrimVideoListener;

    public final VideoView mVideoView;
    public final ImageView mPlayView;
    public final RelativeLayout mLinearVideo;
    public final SeekBar mHolderTopView;
    public final View mTimeInfoContainer;
    public final TextView mTextSize;
    public final TextView mTextTimeFrame;
    public final TextView mTextTime;
    public final RangeSeekBarView mRangeSeekBarView;
    public final TimeLineView mTimeLineView;

    /**
     * These three flags are read from preferences once, in the constructor. IsSaveOnExternal picks
     * the document tree branch ahead of the others. IsSaveOnExternalMediaStore and
     * IsHideFromGallery shape the MediaStore branch.
     */
    public boolean IsSaveOnExternal = false;
    public boolean IsSaveOnExternalMediaStore = false;
    public boolean IsHideFromGallery = false;
    /**
     * Video length in milliseconds, from the VideoView once it is prepared. The zero checks in
     * notifyProgressUpdate and setProgressBarPosition keep it from being used as a divisor before
     * then.
     */
    public int mDuration = 0;
    /**
     * Selection length, end minus start, in milliseconds. onSaveClicked uses it to stretch a
     * selection shorter than one second.
     */
    public int mTimeVideo = 0;
    /**
     * Selection bounds in milliseconds. Thumb moves and setSeekBarPosition write them;
     * onSaveClicked may widen them; renderVideoIntoMp4 passes them on as trim points.
     */
    public int mStartPosition = 0;
    public int mEndPosition = 0;

    public final Context mContext;

    /**
     * When true, the next tap on play seeks to mStartPosition before starting. updateVideoProgress
     * sets it back to true once playback reaches mEndPosition.
     */
    public boolean mResetSeekBar = true;
    public final ProgressBarView mVideoProgressIndicator;
    public final MessageHandler mMessageHandler;

    /**
     * For the document tree and file branches this holds the output name that is logged and parsed
     * on completion. The MediaStore branch never assigns it.
     */
    public String outputFullVideoName = "";

    /**
     * MediaStore row created by the Q branch. onSaveClicked resets it to null so that the failure
     * handlers delete only a row made by the current save.
     */
    public Uri outputUriQ = null;
    /**
     * Descriptors opened by the document tree and MediaStore branches. closeDescriptors or the
     * composer callbacks close them.
     */
    public ParcelFileDescriptor inputpfd = null;
    public ParcelFileDescriptor outputpfd = null;

    public BVRTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the output base name from the character 'K', the text "VRT-" and the current local
     * time as year-month-day-hour-minute-second in US digits. Two saves within the same second
     * therefore get the same name.
     */
    private static String getDateStamp() {
        return 'K' +
                "VRT-" +
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)
                        .format(new Date());
    }

    /**
     * Order matters here. The preferences are read first, then the layout is inflated, because
     * every findViewById needs the inflated children. Listeners are wired next, and margins last,
     * since they need the thumb bitmap width and the seek bar thumb drawable.
     */
    public BVRTrimmer(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.contentValues = new ContentValues();
        this.resolver = null;
        this.mContext = context;
        // Opens the default shared preferences file by name. The storage flags below are read only
        // here, so a changed setting reaches the trimmer only through a new instance.
        this.mSharedPreferences = this.mContext.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE);

        this.IsSaveOnExternal = this.mSharedPreferences.getBoolean( "checkBoxSaveOnExternal", false);
        this.mSharedPreferences.getBoolean( "checkBoxSaveOnHiddenInternal", false);
        this.IsHideFromGallery = this.mSharedPreferences.getBoolean( "checkBoxHideFromGallery",
                false);
        this.mSharedPreferences.getBoolean("chkcamera2", false);
        this.IsSaveOnExternalMediaStore = this.mSharedPreferences.getBoolean(
                "checkBoxSaveOnExternalMediaStore",
                false);

        // Inflating with this view as root and attach set to true puts the layout's children
        // inside this FrameLayout, which is where the findViewById calls below look.
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);

        this.mHolderTopView = findViewById(R.id.handlerTop);
        this.mVideoProgressIndicator = findViewById(R.id.timeVideoView);
        this.mRangeSeekBarView = findViewById(R.id.timeLineBar);
        this.mLinearVideo = findViewById(R.id.layout_surface_view);
        this.mVideoView = findViewById(R.id.video_loader);
        this.mPlayView = findViewById(R.id.icon_video_play);
        this.mTimeInfoContainer = findViewById(R.id.timeText);
        this.mTextSize = findViewById(R.id.textSize);
        this.mTextTimeFrame = findViewById(R.id.textTimeSelection);
        this.mTextTime = findViewById(R.id.textTime);
        this.mTimeLineView = findViewById(R.id.timeLineView);

        // The handler keeps only a weak reference to this view, so a message still queued after
        // the view goes away ends without touching it.
        this.mMessageHandler = new MessageHandler(this);

        this.mListeners = new ArrayList<>();

        // Becomes index 0. The max argument is ignored; only the current position reaches
        // updateVideoProgress.
        this.mListeners.add(new OnProgressVideoListener() {
            public void updateProgress(int time, int max) {
                updateVideoProgress(time);
            }
        });

        // Becomes index 1, which is the only listener called by notifyProgressUpdate(false).
        this.mListeners.add(this.mVideoProgressIndicator);

        // Cancel is forwarded only when a trim listener is set; otherwise the tap does nothing.
        findViewById(R.id.btCancel)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (BVRTrimmer.this.mOnTrimVideoListener != null)
                            BVRTrimmer.this.mOnTrimVideoListener.cancelAction();
                    }
                });

        // Plain save. onSaveClicked may skip rendering when the whole video is selected.
        findViewById(R.id.btSave)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BVRTrimmer.this.onSaveClicked(false);
                    }
                });

        // Save with the resize options. This always renders, because resize=true defeats the
        // full-range shortcut in onSaveClicked.
        findViewById(R.id.btSaveAndResize)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        BVRTrimmer.this.onSaveClicked(true);
                    }
                });

        // Only confirmed single taps toggle playback. The listener is attached to the VideoView by
        // the touch listener set below.
        GestureDetector gestureDetector = new GestureDetector(BVRTrimmer.this.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        // Toggle play / pause on a single tap
                        if (mVideoView.isPlaying()) {
                            mPlayView.setVisibility(VISIBLE);
                            // Pending messages of what 2 are removed before pausing, so the
                            // progress loop started by a tap is not kicked off again.
                            mMessageHandler.removeMessages(2);
                            mVideoView.pause();
                        } else {
                            mPlayView.setVisibility(GONE);
                            // After playback has stopped at the selection end, or before the first
                            // play, playback starts again at mStartPosition instead of where the
                            // player last stood.
                            if (mResetSeekBar) {
                                mResetSeekBar = false;
                                mVideoView.seekTo(mStartPosition);
                            }
                            // Starts the progress loop. handleMessage reposts itself every 10 ms
                            // while the video keeps playing.
                            mMessageHandler.sendEmptyMessage(2);
                            mVideoView.start();
                        }
                        return true;
                    }
                });

        // Any playback error is treated as a cancel. Returning true marks the error as handled, so
        // MediaPlayer does not go on to call the completion listener.
        this.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (BVRTrimmer.this.mOnTrimVideoListener != null)
                    BVRTrimmer.this.mOnTrimVideoListener.cancelAction();
                return true;
            }
        });

        // Touches on the video are handed to the gesture detector, and its result tells the view
        // whether it consumed the event.
        this.mVideoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Only onSeek and onSeekStop react. Moving a thumb updates the selection, and releasing it
        // pauses playback and stops the progress loop.
        RangeSeekBarView.OnRangeSeekBarListener rangeSeekBarListener =
                new RangeSeekBarView.OnRangeSeekBarListener() {

                    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                    }

                    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                        onSeekThumbs(index, value);
                    }

                    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                    }

                    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                        mMessageHandler.removeMessages(2);
                        mVideoView.pause();
                    }
                };
        // The range bar's listener list is created here when it does not exist yet, so both adds
        // below always have a list to go into.
        if (this.mRangeSeekBarView.mListeners == null) {
            this.mRangeSeekBarView.mListeners = new ArrayList<>();
        }
        this.mRangeSeekBarView.mListeners.add(rangeSeekBarListener);

        if (this.mRangeSeekBarView.mListeners == null) {
            this.mRangeSeekBarView.mListeners = new ArrayList<>();
        }
        // The progress indicator also listens to the range bar, besides getting position updates
        // as index 1 of mListeners.
        this.mRangeSeekBarView.mListeners.add(this.mVideoProgressIndicator);

        // This is the same view as mHolderTopView. Its progress runs from 0 to 1000, as parts per
        // thousand of mDuration.
        final SeekBar seekBar =  findViewById(R.id.handlerTop);
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // A user drag is clamped into the selection there. Changes made in code by
                    // setProgressBarPosition arrive with fromUser false and are ignored.
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        onPlayerIndicatorSeekChanged(progress, fromUser);
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        onPlayerIndicatorSeekStop(seekBar);
                    }
                });

        // Sizing, duration and the default selection all wait until the player is prepared,
        // because getDuration and the video size are not known before that.
        this.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                onVideoPrepared(mediaPlayer);
            }
        });

        // When playback reaches the true end of the video, the player jumps back to the selection
        // start.
        this.mVideoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mVideoView.seekTo(mStartPosition);
                    }
                });

        // Width of the range thumb bitmap. It sets the side margins so the seek bar, the timeline
        // and the progress indicator span the same track as the thumbs.
        final int widthBitmap = ((Thumb) this.mRangeSeekBarView.getThumbs().get(0)).mWidthBitmap;
        // get the width of the thumb
        final int widthThumb = seekBar.getThumb().getMinimumWidth() / 2;

        // subtract the left   margin that the thumbs
        // have so the seekBar will be aligned with the thumbs
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)
                        seekBar.getLayoutParams();
        // The seek bar's own thumb is centred on its progress point, so half of its width is taken
        // off. For example, a bitmap 30 pixels wide and a seek bar thumb 40 pixels wide give
        // margins of 30 - 20 = 10 on each side.
        lp.setMargins(widthBitmap - widthThumb, 0, widthBitmap - widthThumb, 0);
        seekBar.setLayoutParams(lp);


        RelativeLayout.LayoutParams lp2 =
                (RelativeLayout.LayoutParams) this.mTimeLineView.getLayoutParams();
        // The timeline and the progress indicator use the full bitmap width as their margins, so
        // their ends line up with the inner edges of the range thumbs.
        lp2.setMargins(widthBitmap, 0, widthBitmap, 0);
        this.mTimeLineView.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 =
                (RelativeLayout.LayoutParams) this.mVideoProgressIndicator.getLayoutParams();
        lp3.setMargins(widthBitmap, 0, widthBitmap, 0);
        this.mVideoProgressIndicator.setLayoutParams(lp3);
    }

    /**
     * Called every 10 ms through listener index 0 while the video plays. Once the position reaches
     * mEndPosition it pauses and arms mResetSeekBar; before that it moves the seek bar and the
     * time text.
     */
    private void updateVideoProgress(int time) {
        try {
            if (this.mVideoView != null) {
                // Uses >= rather than == because positions arrive in 10 ms steps and can jump past
                // the end point.
                if (time >= this.mEndPosition) {
                    this.mMessageHandler.removeMessages(2);
                    this.mVideoView.pause();
                    this.mPlayView.setVisibility(VISIBLE);
                    this.mResetSeekBar = true;
                } else {
                    if (this.mHolderTopView != null) {
                        setProgressBarPosition(time);
                    }
                    setTimeVideo(time);
                }
            }
        } catch (Exception e) {
            // Any exception from the views is only logged, so the progress loop keeps running.
            Log.e(TAG, "updateVideoProgress" + e.getMessage());
        }
    }

    /**
     * Letterboxes the video inside mLinearVideo. The side that is relatively wider than the
     * container fills it, and the other side is scaled to keep the aspect ratio.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // Fit the video view into the surface while keeping the video aspect ratio
        float videoProportion = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
        int screenWidth = this.mLinearVideo.getWidth();
        int screenHeight = this.mLinearVideo.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;
        ViewGroup.LayoutParams lp = this.mVideoView.getLayoutParams();

        // Example: a 1920x1080 video has a ratio of about 1.78, and a 1080x1200 container has 0.9.
        // The video is wider, so the width becomes 1080 and the height 1080 / 1.78, or 607.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        this.mVideoView.setLayoutParams(lp);

        this.mPlayView.setVisibility(VISIBLE);

        // mDuration has to be set before setSeekBarPosition and the progress calls, because they
        // divide by it.
        this.mDuration = this.mVideoView.getDuration();
        setSeekBarPosition();

        setTimeFrames();
        setTimeVideo(0);
    }

    /**
     * Either reports success without rendering, or checks the input's duration, enforces a
     * one-second minimum, shows the progress dialog and starts renderVideoIntoMp4. An exception
     * here undoes the MediaStore row and closes the descriptors.
     */
    private void onSaveClicked(boolean resize) {
        // The whole video is selected and no resize was asked for, so the input already is the
        // result and nothing is rendered.
        if (this.mStartPosition <= 0 && this.mEndPosition >= this.mDuration && !resize) {
            if (this.mOnTrimVideoListener != null) {
                // Before Android Q, an input that is neither a content Uri nor external is
                // reported through its path. Both cases end in getResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && !this.inputItem.IsUri && !this.inputItem.IsExternal) {
                    Uri.parse(this.inputItem.AbsolutePath);
                    ((TrimmerActivity) this.mOnTrimVideoListener).getResult();
                    return;
                }
                Uri uri = this.inputItem.uri;
                ((TrimmerActivity) this.mOnTrimVideoListener).getResult();
            }
        } else {
            try {
                // Cleared first, so the catch below deletes only a row created during this save.
                this.outputUriQ = null;
                this.mPlayView.setVisibility(VISIBLE);
                this.mVideoView.pause();

                // Reads the real container duration, which bounds how far the end point may be
                // pushed in the one-second rule below.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                long duration;
                try {
                    // Same source rule as renderVideoIntoMp4: before Android Q, a non-external
                    // input is opened by its AbsolutePath; otherwise it is opened by its uri.
                    if (!this.inputItem.IsExternal && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        mediaMetadataRetriever.setDataSource(getContext(), Uri.parse(this.inputItem.AbsolutePath));
                    } else {
                        mediaMetadataRetriever.setDataSource(getContext(), this.inputItem.uri);
                    }
                    // Without a duration entry parseLong throws, and the catch below reports a failure
                    // without rendering.
                    duration = Long.parseLong(
                            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    // Releasing in finally frees the retriever even when setDataSource or the
                    // parse fails.
                    mediaMetadataRetriever.release();
                }

                // Make the selection at least one second long
                if (this.mTimeVideo < 1000) {
                    // Example: a 400 ms selection lacks 600 ms. If more than 600 ms remain after
                    // the end, the end moves later by 600. Otherwise, if the start is past 600 ms,
                    // the start moves earlier by 600. If neither holds, the selection is left
                    // short. mTimeVideo itself is not updated.
                    int missing = 1000 - this.mTimeVideo;
                    if (duration - this.mEndPosition > missing) {
                        this.mEndPosition = this.mEndPosition + missing;
                    } else if (this.mStartPosition > missing) {
                        this.mStartPosition = this.mStartPosition - missing;
                    }
                }

                // The dialog is shown before rendering starts, so it is already visible when the
                // composer's listener calls back to TrimmerActivity.
                if (this.mOnTrimVideoListener != null) {
                    ((TrimmerActivity) this.mOnTrimVideoListener).mProgressDialog.show();
                }
                // Synchronous failures before the composer starts, such as a null descriptor, come
                // back to the catch below. Later failures arrive through the composer's onFailed.
                renderVideoIntoMp4(resize);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                // As the composer's onFailed: the pending row inserted before the failure goes.
                if (this.outputUriQ != null)
                    getContext().getContentResolver().delete(this.outputUriQ, null, null);
                // Releases whatever descriptors renderVideoIntoMp4 had opened before failing.
                closeDescriptors();
                if (this.mOnTrimVideoListener != null) {
                    Uri.parse(this.outputFullVideoName);
                    ((TrimmerActivity) this.mOnTrimVideoListener).getFailure();
                }
            }
        }
    }

    /** Closes the input and output descriptors a save opened; a failure to close is only logged. */
    private void closeDescriptors() {
        try {
            // The output descriptor is closed before the input one, inside the same try block.
            if (this.outputpfd != null) this.outputpfd.close();
            if (this.inputpfd != null) this.inputpfd.close();
        } catch (Exception closeError) {
            Log.e(TAG, closeError.toString());
        }
    }

    /**
     * Thumb values are percentages of the track. Index 0 moves the start and index 1 moves the
     * end, and the player seeks to the moved bound to show that frame.
     */
    private void onSeekThumbs(int index, float value) {
        if (index == 0) {
            // Example: with a 20000 ms video and a value of 25.0, the start becomes 20000 * 25 /
            // 100 = 5000 ms.
            this.mStartPosition = (int) (this.mDuration * value / 100.0F);
            this.mVideoView.seekTo(this.mStartPosition);
        } else if (index == 1) {
            this.mEndPosition = (int) (this.mDuration * value / 100.0F);
            this.mVideoView.seekTo(this.mEndPosition);
        }
        // The progress bar always returns to the start, even when the end thumb was moved, and
        // mTimeVideo is recomputed from both bounds.
        setProgressBarPosition(this.mStartPosition);
        setTimeFrames();
        this.mTimeVideo = this.mEndPosition - this.mStartPosition;
    }

    private void onPlayerIndicatorSeekChanged(int progress, boolean fromUser) {
        // Converts parts per thousand to milliseconds, widened to long first so the product cannot
        // overflow. Example: progress 300 on a 20000 ms video gives 6000 ms.
        int duration = (int) ((long) this.mDuration * progress / 1000L);
        if (fromUser) {
            // A drag before the start or past the end snaps the bar back to that bound, and the
            // time text shows the clamped value. For a 5000 to 15000 selection, 3000 becomes 5000.
            if (duration < this.mStartPosition) {
                setProgressBarPosition(this.mStartPosition);
                duration = this.mStartPosition;
            } else if (duration > this.mEndPosition) {
                setProgressBarPosition(this.mEndPosition);
                duration = this.mEndPosition;
            }
            setTimeVideo(duration);
        }
    }

    /**
     * On release, playback pauses and the player seeks to the bar's progress. A drag outside the
     * selection was already pulled back into it by onPlayerIndicatorSeekChanged.
     */
    private void onPlayerIndicatorSeekStop(SeekBar seekBar) {
        this.mMessageHandler.removeMessages(2);
        this.mVideoView.pause();
        this.mPlayView.setVisibility(VISIBLE);

        int duration = (int) ((long) seekBar.getProgress() * this.mDuration / 1000L);
        this.mVideoView.seekTo(duration);
        setTimeVideo(duration);
        // With false only the progress indicator is refreshed, so updateVideoProgress does not run
        // here.
        notifyProgressUpdate(false);
    }

    /**
     * Example: 3725000 ms is 3725 seconds, so hours 1, minutes 2, seconds 5, giving "1:02:05".
     * 65000 ms gives "01:05", because hours appear only when non-zero.
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // A new Formatter is made for each call, so each result holds only its own formatted text.
        Formatter mFormatter = new Formatter();

        return hours > 0
                ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Lazily defaults the folder to a "KVR" directory under external storage, with a trailing
     * separator. A path given earlier through setDestinationPath is returned unchanged.
     */
    private String getDestinationPath() {
        if (this.mFinalPath == null) {
            this.mFinalPath =
                    Environment.getExternalStorageDirectory()
                            + File.separator
                            + "KVR"
                            + File.separator;
        }
        return this.mFinalPath;
    }

    public void setDestinationPath(final String finalPath) {
        this.mFinalPath = finalPath;
    }

    /**
     * Hides the time texts with GONE rather than INVISIBLE, so they give up their layout space.
     */
    public void setVideoInformationVisibility(boolean visible) {
        this.mTimeInfoContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnBVRVideoListener(OnVideoListener onVideoListener) {

    }

    public void setVideoSquareItem(SquareViewItem inputItem) {
        this.inputItem = inputItem;
    }

    /**
     * Creates a new MP4 document named by getDateStamp inside the tree Uri saved under "UriDir".
     * It returns null when no tree has been saved, and callers must handle that.
     */
    public final DocumentFile getOutputMediaDocFile(Context context) {

        // Read saved tree Uri
        String savedTreeUri = this.mSharedPreferences.getString("UriDir", "");
        DocumentFile pickedDir;

        // An empty preference means no tree was ever picked, so no document is created.
        if (savedTreeUri.equals("")) {
            return null;
        } else {

            // Retrieve KVR directory
            pickedDir = DocumentFile.fromTreeUri(context, Uri.parse(savedTreeUri));
            // Create the output file
            return pickedDir.createFile("video/mp4", getDateStamp() + ".mp4");
        }
    }

    /**
     * Drives playback progress. Each message refreshes every progress listener, and as long as the
     * video is playing it posts another message 10 ms later.
     */
    public static final class MessageHandler extends Handler {

        /**
         * A weak reference, so messages still queued do not keep a discarded trimmer view alive.
         */
        public final WeakReference<BVRTrimmer> mView;

        public MessageHandler(BVRTrimmer view) {

            this.mView = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {

            BVRTrimmer view = this.mView.get();
            // The loop ends quietly once the view has been collected.
            if (view == null || view.mVideoView == null) return;
            view.notifyProgressUpdate(true);
            // Reposts only while playing. The repost uses what 0, while the pause paths remove
            // what 2.
            if (view.mVideoView.isPlaying()) sendEmptyMessageDelayed(0, 10);
        }
    }

    /**
     * notify about current video progress position
     */
    public final void notifyProgressUpdate(boolean all) {

        // Returns early until the video is prepared, because the percentage below divides by
        // mDuration.
        if (this.mDuration == 0) return;

        // A single position is read and passed to every listener, so all of them see the same
        // time.
        final int currentPosition = this.mVideoView.getCurrentPosition();

        if (all) {
            for (final OnProgressVideoListener item : this.mListeners) {
                // Example: position 5000 ms on a 20000 ms video gives max 5000 * 100 / 20000 = 25.
                item.updateProgress(currentPosition, currentPosition * 100 / this.mDuration);
            }
        } else {
            // Index 1 is the progress indicator added in the constructor.
            this.mListeners.get(1).updateProgress(currentPosition, currentPosition * 100 / this.mDuration);
        }
    }

    /**
     * Sets the default selection once the video is prepared. A video at least as long as the
     * maximum gets a selection of that length centred in the video; a shorter one is selected
     * whole.
     */
    private void setSeekBarPosition() {
        if (this.mDuration >= this.mMaxDuration) {
            // Center a selection of the maximum length in the video
            int middle = this.mDuration / 2;
            int halfMax = this.mMaxDuration / 2;
            this.mStartPosition = middle - halfMax;
            this.mEndPosition = halfMax + middle;

            // Thumb values are integer percentages, so any fraction is lost. For instance, 3333 of
            // 10000 becomes 33.
            this.mRangeSeekBarView.setThumbValue(this.mStartPosition * 100 / this.mDuration, 0);
            this.mRangeSeekBarView.setThumbValue(this.mEndPosition * 100 / this.mDuration, 1);
        } else {
            // For a video shorter than the maximum, the thumbs are not moved and keep whatever
            // values the range bar already has.
            this.mStartPosition = 0;
            this.mEndPosition = this.mDuration;
        }

        setProgressBarPosition(this.mStartPosition);
        this.mVideoView.seekTo(this.mStartPosition);

        this.mTimeVideo = this.mEndPosition - this.mStartPosition;

        Thumb startThumb = (Thumb) this.mRangeSeekBarView.mThumbs.get(0);
        Thumb endThumb = (Thumb) this.mRangeSeekBarView.mThumbs.get(1);
        // The pixel gap between the two thumbs becomes the range bar's mMaxWidth. The thumb
        // positions at this moment therefore set the widest span allowed.
        this.mRangeSeekBarView.mMaxWidth = ((Thumb) this.mRangeSeekBarView.mThumbs.get(1)).mPos
                - ((Thumb) this.mRangeSeekBarView.mThumbs.get(0)).mPos;
        // Passes each thumb's current value through the range bar's onSeekStop, so its listeners,
        // including the progress indicator, pick up the new selection.
        this.mRangeSeekBarView.onSeekStop(this.mRangeSeekBarView, 0, startThumb.mVal);
        this.mRangeSeekBarView.onSeekStop(this.mRangeSeekBarView, 1, endThumb.mVal);
    }

    /**
     * set the selected time frame text.
     *
     */
    public final void setTimeFrames() {
        final String seconds = this.mContext.getString(R.string.short_seconds);

        // Shows the range as two times, each followed by the short-seconds resource string, for
        // example 00:05 and 00:15 with that suffix.
        this.mTextTimeFrame.setText(
                String.format(
                        "%s %s - %s %s",
                        stringForTime(this.mStartPosition), seconds, stringForTime(this.mEndPosition), seconds));
    }

    /**
     * set current video time text.
     *
     */
    private void setTimeVideo(int position) {
        final String seconds = this.mContext.getString(R.string.short_seconds);
        // Shows one position in the same format that stringForTime produces.
        this.mTextTime.setText(String.format("%s %s", stringForTime(position), seconds));
    }

    /**
     * set progress bar position.
     *
     */
    private void setProgressBarPosition(int position) {
        try {
            if (this.mDuration > 0) {
                // Converts milliseconds to parts per thousand using long arithmetic, so that 1000
                // * position cannot overflow int for long videos. Example: 5000 of 20000 gives
                // 250.
                long pos = 1000L * position / this.mDuration;
                this.mHolderTopView.setProgress((int)pos);
            }
        } catch (Exception e) {
            Log.e(TAG, "setProgressBarPosition" + e.getMessage());
        }
    }

    /**
     * Maps the checked resize button to a divisor: 4 for quarter, 2 for half, and 1 for original
     * or anything else. Any exception, such as a missing view, also gives 1.
     */
    public final int GetResize() {
        try{
            int selectedResizeResolution;

            RadioGroup radioGroupRes = findViewById(R.id.radResizeResolutionGroup);
            int selectedId = radioGroupRes.getCheckedRadioButtonId();

            // find the radiobutton by returned id
            RadioButton radioButtonResQuater = this.findViewById(R.id.radQuater);
            RadioButton radioButtonResHalf = this.findViewById(R.id.radHalf);

            RadioButton radioButtonResOriginal = this.findViewById(R.id.radOriginal);


            // Only the IDs of the quarter and half buttons are compared, so no selection at all
            // falls through to 1.
            if (selectedId == radioButtonResQuater.getId()) {
                selectedResizeResolution = 4;
            } else if (selectedId == radioButtonResHalf.getId()) {
                selectedResizeResolution = 2;
            } else { // == radioButtonResOriginal.getId()
                selectedResizeResolution = 1;
            }

            return selectedResizeResolution;

        } catch (Exception e) {
            // A lookup failure is logged and the method falls through to the return of 1 below.
            Log.e(TAG, "BVRTrimmer::" + e.getMessage());

        }
        return 1;
    }

    /**
     * Reads the input's size, rotation and bitrate, then builds an Mp4Composer for one of three
     * destinations. Each gets the trim points, a GlFilter, no mute or flips, a listener that
     * reports back to TrimmerActivity, a size and rotation chosen from rotation and resize, and a
     * bitrate. The composer is then started.
     */
    public final void renderVideoIntoMp4(boolean aResizeVideo) {
        int selectedResolution = 1;

        MediaMetadataRetriever mediaMetadataRetriever  = null;
        // Fallbacks if reading the metadata fails: size 0x0, rotation 0 and 10,000,000 bits per
        // second.
        int widthOriginal    = 0,
            heightOriginal   = 0,
            rotation         = 0,
            bitrateOriginal  = 10000000;
        int RES_WIDTH  = 360;
        int RES_HEIGHT = 640;

        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if ((!this.inputItem.IsExternal) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                mediaMetadataRetriever.setDataSource(this.mContext, Uri.parse(this.inputItem.AbsolutePath));
            } else {
                mediaMetadataRetriever.setDataSource(this.mContext, this.inputItem.uri);
            }

            // The values are parsed in order. If an entry is missing, the values before it are
            // kept and the rest stay at their fallbacks; for example, a missing rotation leaves
            // the real size but rotation 0 and the fallback bitrate.
            widthOriginal = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            heightOriginal = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            String ROTATION = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = Integer.parseInt(ROTATION);

            String BITRATE = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            bitrateOriginal = Integer.parseInt(BITRATE);

            // On success the retriever is released here. On failure the catch releases it and logs
            // any release error.
            mediaMetadataRetriever.release();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception releaseError) {
                    Log.e(TAG, releaseError.toString());
                }
            }
        }


        // The trim points are the selection bounds in milliseconds, widened to long for the
        // composer's fields.
        long startMs = this.mStartPosition;
        long endMs  = this.mEndPosition;

        Mp4Composer mp4Composer;

        // The document tree branch, chosen by the external-save preference regardless of Android
        // version.
        if (this.IsSaveOnExternal) {
            // Read saved tree Uri
            String savedTreeUri = this.mSharedPreferences.getString("UriDir", "");
            Uri treeUri = Uri.parse(savedTreeUri);

            // Joins the tree Uri text and a stamped name. The result is used only for logging and
            // Uri.parse calls.
            this.outputFullVideoName = treeUri + getDateStamp() +
                    ".mp4";

            try {
                Context context2= this.mContext;
                DocumentFile pickedDir2;
                DocumentFile inputDocument;
                // The input is looked up by display name inside the same saved tree, so this
                // branch expects the source video to be stored in that tree.
                String displayName = this.inputItem.FileName;

                // Read saved tree Uri
                String savedTreeUri2 = this.mSharedPreferences.getString("UriDir", "");

                // No saved tree leaves inputDocument null. The getUri call below then throws, and
                // the catch only logs it.
                if (savedTreeUri2.equals("")) {
                    inputDocument = null;
                } else {
                    // Retrieve KVR directory
                    pickedDir2 = DocumentFile.fromTreeUri(context2, Uri.parse(savedTreeUri2));
                    // Find the input file in it
                    inputDocument = pickedDir2.findFile(displayName);
                }

                this.inputpfd = this.mContext.getApplicationContext().getContentResolver().
                        openFileDescriptor(inputDocument.getUri(), "r");
                // A new output document is created in the tree and opened for writing. Its
                // descriptor, like the input's, is kept in a field so the callbacks can close it.
                DocumentFile document = getOutputMediaDocFile(this.mContext);
                this.outputpfd = this.mContext.getApplicationContext().getContentResolver().
                        openFileDescriptor(document.getUri(), "w");

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // The composer reads and writes through the raw descriptors, so the descriptors must
            // still be open when start runs.
            mp4Composer = new Mp4Composer(this.inputpfd.getFileDescriptor(), this.outputpfd.getFileDescriptor());
            // This branch alone uses PRESERVE_ASPECT_FIT; the other two branches use
            // PRESERVE_ASPECT_CROP.
            mp4Composer.fillMode = FillMode.PRESERVE_ASPECT_FIT;
            mp4Composer.filter = new GlFilter();

            mp4Composer.trimStartMs = startMs;
            mp4Composer.trimEndMs = endMs;
            mp4Composer.mute = false;
            mp4Composer.flipHorizontal = false;
            mp4Composer.flipVertical = false;
            mp4Composer.listener = new Mp4Composer.Listener() {

                @Override
                public void onProgress(double progress) {
                    Log.i(TAG, "SAVING PROGRESS: " + progress);
                }

                @Override
                public void onCurrentWrittenVideoTime(long timeUs) {
                    Log.i(TAG, "SAVING PROGRESS: " + timeUs);
                }

                @Override
                public void onCompleted() {
                    Log.i(TAG, "onCompleted()");
                    try {
                        Log.i(TAG, "SAVED VIDEO PATH: " + outputFullVideoName);

                        Intent returnIntent = new Intent();
                        returnIntent.setData(Uri.parse("Result to be returned...."));
                        returnIntent.putExtra("POSITION", 0);
                        // Both descriptors are closed before the result is reported, so the host
                        // sees a finished document.
                        if (BVRTrimmer.this.outputpfd != null) BVRTrimmer.this.outputpfd.close();
                        if (BVRTrimmer.this.inputpfd != null) BVRTrimmer.this.inputpfd.close();

                        if (BVRTrimmer.this.mOnTrimVideoListener != null) {
                            Uri.parse(BVRTrimmer.this.outputFullVideoName);
                            ((TrimmerActivity) BVRTrimmer.this.mOnTrimVideoListener).getResult();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void onFailed(Exception exception) {
                    Log.e(TAG, "onFailed(): " + exception.toString());
                    // Descriptors are closed before getFailure. The document already created in
                    // the tree is left where it is.
                    closeDescriptors();
                    File file = new File(BVRTrimmer.this.outputFullVideoName);
                    if (BVRTrimmer.this.mOnTrimVideoListener != null) {
                        Uri.parse(BVRTrimmer.this.outputFullVideoName);
                        ((TrimmerActivity) BVRTrimmer.this.mOnTrimVideoListener).getFailure();
                    }
                }
            };

            // Resize sizes for this branch. Example: a 1920x1080 source at rotation 0 with half
            // selected becomes 960x540 at half the bitrate. At rotation 90 with a width of at most
            // 1920, the two sides are swapped to 540x960.
            if (aResizeVideo) {

                selectedResolution = GetResize();
                if ((selectedResolution != 1)) {
                    try {
                        RES_WIDTH  = widthOriginal  / selectedResolution;
                        RES_HEIGHT = heightOriginal / selectedResolution;

                        mp4Composer.size(widthOriginal, heightOriginal);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    if ((rotation == 0) || (rotation == 180)) {
                        mp4Composer.size(RES_WIDTH, RES_HEIGHT);
                    } else {
                        // Only sources wider than 1920 pixels with a 90 or 270 rotation get an
                        // explicit ROTATION_90 and keep width before height. Example: 3840x2160 at
                        // half becomes 1920x1080 with that rotation.
                        if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                            mp4Composer.rotation = Rotation.ROTATION_90;
                            mp4Composer.size(RES_WIDTH, RES_HEIGHT);
                        } else {
                            mp4Composer.size(RES_HEIGHT, RES_WIDTH);
                        }
                    }
                    // The bitrate falls by the same divisor as each side. Example: 10,000,000 at
                    // half becomes 5,000,000.
                    mp4Composer.bitrate = bitrateOriginal / selectedResolution;

                } else {
                    // Original was chosen in the resize dialog, so the size follows the same
                    // rotation rules with no divisor and the bitrate is unchanged.
                    if ((rotation == 0) || (rotation == 180)) {
                        mp4Composer.size(widthOriginal, heightOriginal);
                    } else {
                        if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                            mp4Composer.rotation = Rotation.ROTATION_90;
                            mp4Composer.size(widthOriginal, heightOriginal);
                        } else {
                            mp4Composer.size(heightOriginal, widthOriginal);
                        }
                    }
                    mp4Composer.bitrate = bitrateOriginal;
                }
            } else {
                // Without resize, the width and height are swapped for 90 or 270 degree sources up
                // to 1920 pixels wide, so the output keeps the displayed orientation.
                if ((rotation == 0) || (rotation == 180)) {
                    mp4Composer.size(widthOriginal, heightOriginal);
                } else {
                    if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                        mp4Composer.rotation = Rotation.ROTATION_90;
                        mp4Composer.size(widthOriginal, heightOriginal);
                    } else {
                        mp4Composer.size(heightOriginal, widthOriginal);
                    }
                }
                mp4Composer.bitrate = bitrateOriginal;
            }

            // The output is encoded as MPEG-4 video in every branch.
            mp4Composer.videoFormatMimeType = VideoFormatMimeType.MPEG4;
            mp4Composer.start();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The MediaStore branch, used from Android Q on when the external-save flag is off.
            String outputUri;

            // Hiding from the gallery puts the file under Downloads instead of Movies, in a "KVRD"
            // subfolder.
            if (this.IsHideFromGallery) {
                outputUri = Environment.DIRECTORY_DOWNLOADS + File.separator + "KVRD";
            } else {
                outputUri = Environment.DIRECTORY_MOVIES + File.separator + "KVRD";
            }

            this.contentValues = new ContentValues();

            String fileName = getDateStamp() + ".mp4";
            this.contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            this.contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            this.contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so the two take different
            // values of the same clock.
            this.contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            this.contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            this.contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, outputUri);
            // The row stays pending while the composer writes, and onCompleted clears the flag.
            this.contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            this.resolver = this.mContext.getContentResolver();

            Uri path;

            try {

                Uri contentCollection;

                // With the external MediaStore option, the second volume name wins when there is
                // more than one; otherwise the first is used. With no volumes, next() throws and
                // the catch falls back to the primary collection.
                if (this.IsSaveOnExternalMediaStore) {
                    try {
                        Set<String> volumeNames = MediaStore.getExternalVolumeNames(this.mContext);
                        Iterator<String> iter = volumeNames.iterator();

                        String volumeName = iter.next();
                        // Prefer the second volume when there is one
                        if (iter.hasNext()) {
                            volumeName = iter.next();
                        }


                        if (this.IsHideFromGallery) {
                            contentCollection = MediaStore.Downloads.getContentUri(volumeName);
                        } else {
                            contentCollection = MediaStore.Video.Media.getContentUri(volumeName);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        if (this.IsHideFromGallery) {
                            contentCollection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                        } else {
                            contentCollection = MediaStore.Video.Media.getContentUri("external_primary");
                        }
                    }
                } else {
                    if (this.IsHideFromGallery) {
                        contentCollection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    } else {
                        contentCollection = MediaStore.Video.Media.getContentUri("external_primary");
                    }
                }
                // The row is inserted before any descriptor is opened, and its Uri is kept in
                // outputUriQ so a failure can delete it.
                path = this.resolver.insert(contentCollection, this.contentValues);

                this.outputUriQ = path;
                // The output is opened for writing through the new row, and the input is read
                // through its content Uri.
                this.outputpfd = this.resolver.
                    openFileDescriptor(path, "w");
                this.inputpfd = this.resolver.
                    openFileDescriptor(this.inputItem.uri, "r");

            } catch (Exception e) {
                // A failed insert or open is only logged, so the composer below is built from
                // whatever descriptors are present.
                Log.e(TAG, e.toString());
            }

            mp4Composer = new Mp4Composer(this.inputpfd.getFileDescriptor(), this.outputpfd.getFileDescriptor());
            mp4Composer.filter = new GlFilter();

            mp4Composer.trimStartMs = startMs;
            mp4Composer.trimEndMs = endMs;
            mp4Composer.mute = false;
            mp4Composer.flipHorizontal = false;
            mp4Composer.flipVertical = false;
            mp4Composer.listener = new Mp4Composer.Listener() {

                @Override
                public void onProgress(double progress) {
                    Log.i(TAG, "SAVING PROGRESS: " + progress);
                }

                @Override
                public void onCurrentWrittenVideoTime(long timeUs) {}

                @Override
                public void onCompleted() {

                    // Closes the descriptors, tries the extra MediaStore insert for a plain file
                    // path, clears IS_PENDING on the row written by the composer and reports the
                    // result.
                    Context applicationContext = BVRTrimmer.this.mContext.getApplicationContext();
                    String filepath  = BVRTrimmer.this.outputFullVideoName;
                    closeDescriptors();
                    try {
                        Context context = applicationContext;
                        String format    = "video/mp4";
                        // insert into MediaStore
                        ContentValues values = new ContentValues(2);
                        values.put(MediaStore.Video.Media.MIME_TYPE, format);
                        values.put(MediaStore.Video.Media.DATA, filepath);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                        } else {
                            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        }
                        // The row inserted before rendering already holds the output, so only an
                        // existing plain file is added and scanned here.
                        if (new File(filepath).isFile()) {
                            Uri output = context.getContentResolver().insert(uri, values);
                            // broadcast for MediaScanner
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + filepath));
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    // Clearing IS_PENDING makes the finished row visible to other apps. An update
                    // error is logged and the result is still reported.
                    try {
                        BVRTrimmer.this.contentValues.clear();
                        BVRTrimmer.this.contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        BVRTrimmer.this.resolver.update(BVRTrimmer.this.outputUriQ, BVRTrimmer.this.contentValues, null, null);

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    Intent returnIntent = new Intent();

                    returnIntent.setData(Uri.parse("Result to be returned...."));
                    returnIntent.putExtra("POSITION", 0);

                    if (BVRTrimmer.this.mOnTrimVideoListener != null)
                        ((TrimmerActivity) BVRTrimmer.this.mOnTrimVideoListener).getResult();

                }

                @Override
                public void onFailed(Exception exception) {
                    // Deletes the pending row, closes both descriptors and reports failure. Any
                    // cleanup error is logged before getFailure is called.
                    try {
                        Log.e(TAG, "onFailed(): " + exception.toString());
                        if (BVRTrimmer.this.outputUriQ != null)
                            BVRTrimmer.this.mContext.getContentResolver().delete(BVRTrimmer.this.outputUriQ, null, null);
                        if (BVRTrimmer.this.outputpfd != null) BVRTrimmer.this.outputpfd.close();
                        if (BVRTrimmer.this.inputpfd != null) BVRTrimmer.this.inputpfd.close();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    if (BVRTrimmer.this.mOnTrimVideoListener != null)
                        ((TrimmerActivity) BVRTrimmer.this.mOnTrimVideoListener).getFailure();
                }
            };

            // The size and bitrate rules are the same as in the document tree branch. The
            // difference is the fill mode, which is set to PRESERVE_ASPECT_CROP on every path
            // here.
            if (aResizeVideo) {

                selectedResolution = GetResize();
                if ((selectedResolution != 1)) {
                    try {
                        RES_WIDTH  = widthOriginal  / selectedResolution;
                        RES_HEIGHT = heightOriginal / selectedResolution;

                        mp4Composer.size(widthOriginal, heightOriginal);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    mp4Composer.fillMode = FillMode.PRESERVE_ASPECT_CROP;

                    if (rotation == 0 || (rotation == 180)) {
                        mp4Composer.size(RES_WIDTH, RES_HEIGHT);

                    } else {
                        if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                            mp4Composer.rotation = Rotation.ROTATION_90;
                            mp4Composer.size(RES_WIDTH, RES_HEIGHT);
                        } else {
                            mp4Composer.size(RES_HEIGHT, RES_WIDTH);
                        }
                    }
                    mp4Composer.bitrate = bitrateOriginal / selectedResolution;
                } else {
                    mp4Composer.fillMode = FillMode.PRESERVE_ASPECT_CROP;
                    if (rotation == 0 || (rotation == 180)) {
                        mp4Composer.size(widthOriginal, heightOriginal);
                    } else {
                        if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                            mp4Composer.rotation = Rotation.ROTATION_90;
                            mp4Composer.size(widthOriginal, heightOriginal);
                        } else {
                            mp4Composer.size(heightOriginal, widthOriginal);
                        }
                    }
                    mp4Composer.bitrate = bitrateOriginal;
                }
            } else {
                mp4Composer.fillMode = FillMode.PRESERVE_ASPECT_CROP;

                if (rotation == 0 || (rotation == 180)) {
                    mp4Composer.size(widthOriginal, heightOriginal);

                } else {
                    if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                        mp4Composer.rotation = Rotation.ROTATION_90;
                        mp4Composer.size(widthOriginal, heightOriginal);
                    } else {
                        mp4Composer.size(heightOriginal, widthOriginal);
                    }
                }
                mp4Composer.bitrate = bitrateOriginal;
            }
            mp4Composer.videoFormatMimeType = VideoFormatMimeType.MPEG4;
            mp4Composer.start();
        } else {
            // The plain file branch, used before Android Q when the external-save flag is off. It
            // writes a stamped MP4 into a "KVR" folder under external storage.
            String fileName =
                    getDateStamp() +
                            ".mp4";
            this.outputFullVideoName =
                    Environment.getExternalStorageDirectory().toString() +
                            File.separator +
                            "KVR" +
                            File.separator +
                            fileName;

            // The input is opened by its path, so this branch relies on AbsolutePath being a
            // readable file path.
            String fullVideoPath = this.inputItem.AbsolutePath;

            File file = new File(this.outputFullVideoName);

            // Path-based construction, so no descriptors are opened and neither callback has any
            // to close.
            mp4Composer = new Mp4Composer(fullVideoPath, file.getPath());
            mp4Composer.filter = new GlFilter();

            mp4Composer.trimStartMs = startMs;
            mp4Composer.trimEndMs = endMs;
            mp4Composer.mute = false;
            mp4Composer.flipHorizontal = false;
            mp4Composer.flipVertical = false;
            mp4Composer.listener = new Mp4Composer.Listener() {

                @Override
                public void onProgress(double progress) {
                }

                @Override
                public void onCurrentWrittenVideoTime(long timeUs) {}

                @Override
                public void onCompleted() {
                    Log.i(TAG, "onCompleted()");

                    Log.i(TAG, "SAVED VIDEO PATH: " + BVRTrimmer.this.outputFullVideoName);

                    Intent returnIntent = new Intent();
                    returnIntent.setData(Uri.parse("Result to be returned...."));
                    returnIntent.putExtra("POSITION", 0);

                    if (BVRTrimmer.this.mOnTrimVideoListener != null)
                        ((TrimmerActivity) BVRTrimmer.this.mOnTrimVideoListener).getResult();

                }

                @Override
                public void onFailed(Exception exception) {
                    Log.e(TAG, "onFailed(): " + exception.getMessage());
                    if (BVRTrimmer.this.mOnTrimVideoListener != null)
                        ((TrimmerActivity) BVRTrimmer.this.mOnTrimVideoListener).getFailure();

                }
            };

        // RES_WIDTH and RES_HEIGHT chosen here are what the block after this one passes to size,
        // the short side first as in its 360 by 640, to which they go back without a reduction.
        if (aResizeVideo) {
            // Here the divided sides are stored crosswise: RES_WIDTH takes the height and
            // RES_HEIGHT takes the width.
            selectedResolution = GetResize();

            // The video aspect is dependent on both height/width and rotation
            if ((selectedResolution != 1)) {
                try {
                    // Example: 1920x1080 at half gives RES_WIDTH 540 and RES_HEIGHT 960, which the
                    // final block passes as 960x540 at rotation 0.
                    RES_WIDTH  = heightOriginal / selectedResolution;
                    RES_HEIGHT = widthOriginal  / selectedResolution;

                    mp4Composer.size(widthOriginal, heightOriginal);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                if ((rotation == 0) || (rotation == 180)) {
                    mp4Composer.size(RES_WIDTH, RES_HEIGHT);
                } else {
                    if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                        mp4Composer.rotation = Rotation.ROTATION_90;
                        mp4Composer.size(RES_WIDTH, RES_HEIGHT);
                    } else {
                        mp4Composer.size(RES_HEIGHT, RES_WIDTH);
                    }
                }

                mp4Composer.bitrate = bitrateOriginal / selectedResolution;
            } else { // selectedResolution is 1 - original resolution
                if ((rotation == 0) || (rotation == 180)) {
                    mp4Composer.size(widthOriginal, heightOriginal);
                } else {
                    if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                        mp4Composer.rotation = Rotation.ROTATION_90;
                        mp4Composer.size(widthOriginal, heightOriginal);
                    } else {
                        mp4Composer.size(heightOriginal, widthOriginal);
                    }
                }
                mp4Composer.bitrate = bitrateOriginal;
                // Original, or no resize, puts the values back to 360 and 640. The final block
                // therefore passes 640x360 for rotation 0 and 360x640 for narrower rotated
                // sources.
                RES_WIDTH  = 360;
                RES_HEIGHT = 640;
            }
        } else {
            if ((rotation == 0) || (rotation == 180)) {
                mp4Composer.size(widthOriginal, heightOriginal);
            } else {
                if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                    mp4Composer.rotation = Rotation.ROTATION_90;
                    mp4Composer.size(widthOriginal, heightOriginal);
                } else {
                    mp4Composer.size(heightOriginal, widthOriginal);
                }
            }
            mp4Composer.bitrate = bitrateOriginal;
            RES_WIDTH  = 360;
            RES_HEIGHT = 640;
        }

            // Final fill mode, size and bitrate for this path
            mp4Composer.fillMode = FillMode.PRESERVE_ASPECT_CROP;

            // The last size call before start. At rotation 0 or 180 it passes RES_HEIGHT first;
            // for rotated sources up to 1920 wide it passes RES_WIDTH first. Example: 1920x1080 at
            // rotation 90 and half gives 540x960.
            if ((rotation == 0) || (rotation == 180)) {
                mp4Composer.size(RES_HEIGHT, RES_WIDTH);
            } else {
                if ((widthOriginal > 1920) && (widthOriginal > 1080)) {
                    // Turned once more, the picture is as wide as it was recorded.
                    mp4Composer.rotation = Rotation.ROTATION_90;
                    mp4Composer.size(RES_HEIGHT, RES_WIDTH);
                } else {
                    mp4Composer.size(RES_WIDTH, RES_HEIGHT);
                }
            }
            // selectedResolution is still 1 when no resize was asked for, so the bitrate is
            // divided only after a quarter or half choice. Example: 10,000,000 at quarter gives
            // 2,500,000.
            mp4Composer.bitrate = bitrateOriginal / selectedResolution;
            mp4Composer.start();
        }
    }

    /**
     * Takes seconds and stores milliseconds. For example, 10 becomes 10000. setSeekBarPosition
     * uses it when the video is prepared.
     */
    public void setMaxDuration(int maxDuration) {
        this.mMaxDuration = maxDuration * 1000;
    }
}
