package com.selvitro.backgroundcapturecamera.listener;

import java.util.ArrayList;

/**
 * Told by PtLockView about the pattern being drawn: each time a dot joins it, and once when the
 * finger lifts. The lists hold PtLockView.Dot items in the order they were drawn.
 */
public interface PatternLockViewListener {
    void onProgress(ArrayList progressPattern);

    void onComplete(ArrayList pattern);
}
