package com.selvitro.backgroundcapturecamera;

/**
 * Video editor filter kinds; None means no filter is applied.
 */
public enum Constants$VideoEditor_FilterType {

    None,
    ToneFilter,
    Brightness,
    Sepia,
    Rotate,
    BlackWhite,
    Sharpen,
    Contrast,
    WaterMark,
    GammaCorrection,
    Faster,
}
