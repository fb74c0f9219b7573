package com.selvitro.backgroundcapturecamera.utils;

/**
 * One data chunk together with its presentation time in microseconds.
 */
public final class MyDataCodec {
    public long presentationTimeUs;

    public byte[] buffer;
}
