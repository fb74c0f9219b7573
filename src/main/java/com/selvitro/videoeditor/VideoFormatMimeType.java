package com.selvitro.videoeditor;

/**
 * Codec of the re-encoded video track.
 */
public enum VideoFormatMimeType {
    MPEG4("video/mp4v-es");

    public final String mimeType;

    VideoFormatMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
