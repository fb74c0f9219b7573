package com.selvitro.BVRTrimmer.interfaces;

/**
 * Marks the screen that receives the trimmer's video events; the trimmer sends it none.
 */
public interface OnVideoListener {
}
