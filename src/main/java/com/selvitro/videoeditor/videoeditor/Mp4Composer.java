package com.selvitro.videoeditor.videoeditor;

import com.selvitro.videoeditor.FillMode;

/**
 * Chained-call form of the composer for re-encoding a whole file (to a smaller size and bitrate): each
 * setter returns this, start() hands the settings to composer.Mp4Composer, which does the work.
 */
public class Mp4Composer {

    private final com.selvitro.videoeditor.composer.Mp4Composer composer;

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    public Mp4Composer(String srcPath, String destPath) {
        composer = new com.selvitro.videoeditor.composer.Mp4Composer(srcPath, destPath);
    }

    public Mp4Composer bitrate(int bitrate) {
        composer.bitrate = bitrate;
        return this;
    }

    public Mp4Composer size(int width, int height) {
        composer.size(width, height);
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        composer.fillMode = fillMode;
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        composer.mute = mute;
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flipHorizontal) {
        composer.flipHorizontal = flipHorizontal;
        return this;
    }

    public Mp4Composer flipVertical(boolean flipVertical) {
        composer.flipVertical = flipVertical;
        return this;
    }

    public Mp4Composer listener(final Listener listener) {
        composer.listener = new com.selvitro.videoeditor.composer.Mp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onCurrentWrittenVideoTime(long timeUs) {
            }

            @Override
            public void onCompleted() {
                listener.onCompleted();
            }

            @Override
            public void onFailed(Exception exception) {
                listener.onFailed(exception);
            }
        };
        return this;
    }

    public Mp4Composer start() {
        composer.start();
        return this;
    }
}
