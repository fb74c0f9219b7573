package com.selvitro.BVRTrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of frames taken evenly across the video, as many square tiles as fit the view's width. The
 * frames are read on a worker thread and drawn once they are all there.
 */
public class TimeLineView extends View {

    private Uri mVideoUri;
    private List<Bitmap> mFrames = new ArrayList<>();
    private int mLoadGeneration;

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideo(Uri data) {
        mVideoUri = data;
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            loadFrames();
        }
    }

    private void loadFrames() {
        final int generation = ++mLoadGeneration;
        final Uri uri = mVideoUri;
        final int width = getWidth();
        final int height = getHeight();
        if (uri == null || width == 0 || height == 0) {
            return;
        }
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> frames = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    long durationUs = Long.parseLong(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    int count = (int) Math.ceil(width / (float) height);
                    for (int i = 0; i < count; i++) {
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / count,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            frames.add(Bitmap.createScaledBitmap(frame, height, height, false));
                        }
                    }
                } catch (Exception e) {
                    Log.e("BVRUltimateTAG", "TimeLineView: " + e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        Log.e("BVRUltimateTAG", "TimeLineView: " + e);
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        mFrames = frames;
                        invalidate();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getHeight();
        Rect tile = new Rect(0, 0, size, size);
        for (Bitmap frame : mFrames) {
            canvas.drawBitmap(frame, null, tile, null);
            tile.offset(size, 0);
        }
    }
}
