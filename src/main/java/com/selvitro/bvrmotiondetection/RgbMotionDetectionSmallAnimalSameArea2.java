package com.selvitro.bvrmotiondetection;

/**
 * Small-animal detection (cells as in RgbMotionDetectionSmallAnimal) that wants the change to stay
 * in the same area: motion is found when one cell has been active in mFrames frames in a row (2
 * here, 3 to 5 in RgbMotionDetectionSmallAnimalSameArea3 to 5), so a change seen in one frame only
 * (a flicker, a passing insect) is not motion.
 */
public class RgbMotionDetectionSmallAnimalSameArea2 extends RgbMotionDetectionSmallAnimal {
    int mFrames = 2;
    private int[] mStreak;

    @Override
    public void IsSetMovement() {
        super.IsSetMovement();
        mStreak = null;
    }

    @Override
    final boolean compare(final int[] frame, final int w, final int h) {
        boolean[] active = activeCells(frame, w, h);
        int[] streak = mStreak;
        if (streak == null || streak.length != active.length) {
            streak = new int[active.length];
        }
        boolean motion = false;
        for (int c = 0; c < active.length; c++) {
            streak[c] = active[c] ? streak[c] + 1 : 0;
            // Only the cells that held their change long enough stay marked
            active[c] = streak[c] >= mFrames;
            motion |= active[c];
        }
        mStreak = streak;
        markCells(active, w, h);
        return motion;
    }
}
