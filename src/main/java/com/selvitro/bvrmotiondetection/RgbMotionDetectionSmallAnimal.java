package com.selvitro.bvrmotiondetection;

/**
 * Colour motion detection for small animals: the frame is split into a GRID x GRID set of cells and
 * the changed pixels are counted per cell. A cell is active when its count exceeds mThreshold
 * scaled down to the cell's share of the frame, so a small animal filling part of one cell is found
 * where a count over the whole frame would miss it. Motion is found when any cell is active.
 */
public class RgbMotionDetectionSmallAnimal extends RgbMotionDetection {
    static final int GRID = 8;

    int mCols, mRows;
    private int mCellW, mCellH;
    private boolean[] mChanged;

    @Override
    boolean compare(final int[] frame, final int w, final int h) {
        boolean[] active = activeCells(frame, w, h);
        markCells(active, w, h);
        for (boolean cell : active) {
            if (cell) {
                return true;
            }
        }
        return false;
    }

    /** Counts the changed pixels of each cell and tells which cells are active. */
    final boolean[] activeCells(final int[] frame, final int w, final int h) {
        mCellW = (w + GRID - 1) / GRID;
        mCellH = (h + GRID - 1) / GRID;
        mCols = (w + mCellW - 1) / mCellW;
        mRows = (h + mCellH - 1) / mCellH;
        int[] counts = new int[mCols * mRows];
        mChanged = new boolean[w * h];
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                if (changed(frame, i)) {
                    mChanged[i] = true;
                    counts[cell(x, y)]++;
                }
            }
        }
        int cellThreshold = (int) ((long) mThreshold * mCellW * mCellH / Math.max(1, w * h));
        boolean[] active = new boolean[counts.length];
        int most = 0;
        for (int c = 0; c < counts.length; c++) {
            active[c] = counts[c] > cellThreshold;
            most = Math.max(most, counts[c]);
        }
        // The busiest cell against the cell threshold, for example 300 / 234.
        TextToDisplay = String.format("%d / %d", most, cellThreshold);
        return active;
    }

    /** Marks the changed pixels that lie in the given cells. */
    final void markCells(final boolean[] cells, final int w, final int h) {
        for (int y = 0, i = 0; y < h; y++) {
            for (int x = 0; x < w; x++, i++) {
                if (mChanged[i] && cells[cell(x, y)]) {
                    mark(i);
                }
            }
        }
    }

    private int cell(final int x, final int y) {
        return (y / mCellH) * mCols + x / mCellW;
    }
}
