package com.selvitro.backgroundcapturecamera.utils;

import com.selvitro.backgroundcapturecamera.PtLockView;

import java.util.ArrayList;

public final class PatternLockUtils {

    /**
     * Encodes each dot as row*dotCount+column, joined without separators. With 3 dots per row,
     * (row 1, column 2) gives 5. A null pattern gives "".
     */
    public static String patternToString(PtLockView ptLockView, ArrayList pattern) {
        if (pattern == null) {
            return "";
        }

        final int patternSize = pattern.size();
        StringBuilder outputString = new StringBuilder();
        for (int i = 0; i < patternSize; i++) {
            PtLockView.Dot dot = (PtLockView.Dot) pattern.get(i);
            outputString.append((dot.mRow * ptLockView.getDotCount()) + dot.mColumn);
        }
        return outputString.toString();
    }

}
