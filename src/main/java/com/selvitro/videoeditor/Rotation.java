package com.selvitro.videoeditor;

/**
 * Extra clockwise turn applied to the picture when a video is re-encoded.
 */
public enum Rotation {
    NORMAL(0),
    ROTATION_90(90);

    public final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }
}
