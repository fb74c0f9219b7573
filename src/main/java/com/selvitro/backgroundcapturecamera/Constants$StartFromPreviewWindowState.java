package com.selvitro.backgroundcapturecamera;

/**
 * What a start from the preview window should begin, or nothing.
 */
public enum Constants$StartFromPreviewWindowState {
    NotAtAll,
    Preview,
    Recording,
    Recording_SecondTime,
    Motion_Detection,
    Snap_Shotting,
}
