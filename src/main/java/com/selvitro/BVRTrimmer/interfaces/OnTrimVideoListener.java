package com.selvitro.BVRTrimmer.interfaces;

/**
 * The screen hosting the trimmer; told when trimming is given up.
 */
public interface OnTrimVideoListener {
    void cancelAction();
}
