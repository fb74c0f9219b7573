package com.selvitro.bvrmotiondetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Motion is found between two frames that differ, and not between equal ones. */
@RunWith(RobolectricTestRunner.class)
public class LumaMotionDetectionTest {

    private static int[] frame(int value) {
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, Color.rgb(value, value, value));
        return pixels;
    }

    @Test
    public void reportsMotionOnlyWhenEnoughPixelsChange() {
        LumaMotionDetection detection = new LumaMotionDetection();
        detection.SetThreshold(100);
        detection.mPixelThreshold = 25;
        detection.saveMotionBMP = true;

        assertFalse("the first frame is only the reference", detection.detect(frame(100), 16, 16));
        assertFalse(detection.detect(frame(100), 16, 16));
        assertFalse("a change under the pixel threshold", detection.detect(frame(124), 16, 16));
        assertTrue(detection.detect(frame(160), 16, 16));
        assertEquals("256 / 100", detection.TextToDisplay);
        assertEquals(Color.RED, detection.originalColor[0]);
    }

    @Test
    public void zeroThresholdReportsNoMotionForEqualFrames() {
        LumaMotionDetection detection = new LumaMotionDetection();
        detection.SetThreshold(0);

        assertFalse(detection.detect(frame(100), 16, 16));
        assertFalse(detection.detect(frame(100), 16, 16));
        assertEquals("0 / 0", detection.TextToDisplay);
    }
}
