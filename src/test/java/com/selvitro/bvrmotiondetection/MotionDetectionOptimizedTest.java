package com.selvitro.bvrmotiondetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.selvitro.bvrmotiondetection.Constants.MotionDetectionAlgorithm;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each algorithm MotionDetectionOptimized builds, fed camera frames (Y plane) as the service does. */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionOptimizedTest {
    private static final int W = 64, H = 64;

    /** A grey scene with white squares, each given as x, y, size. */
    private static byte[] frame(int... squares) {
        byte[] f = new byte[W * H];
        Arrays.fill(f, (byte) 100);
        for (int s = 0; s < squares.length; s += 3) {
            paint(f, squares[s], squares[s + 1], squares[s + 2], 200);
        }
        return f;
    }

    private static byte[] paint(byte[] f, int x0, int y0, int size, int value) {
        for (int y = y0; y < y0 + size; y++) {
            for (int x = x0; x < x0 + size; x++) {
                f[y * W + x] = (byte) value;
            }
        }
        return f;
    }

    private static MotionDetectionOptimized detector(MotionDetectionAlgorithm algo, int sensitivity, int smallRecover) {
        return new MotionDetectionOptimized(sensitivity, algo, true, 2, smallRecover, 25, true);
    }

    private static boolean see(MotionDetectionOptimized d, byte[] f) {
        d.consume(W, H, f);
        return d.process();
    }

    @Test
    public void everyAlgorithmFindsAMovedBlockAndNothingInAStillScene() {
        for (MotionDetectionAlgorithm algo : MotionDetectionAlgorithm.values()) {
            MotionDetectionOptimized d = detector(algo, 300, 5);
            for (int i = 0; i < 4; i++) {
                assertFalse(algo + " still", see(d, frame(8, 8, 16)));
            }
            // The block goes back and forth, so the same area changes in every frame
            boolean motion = false;
            for (int i = 0; i < 6; i++) {
                motion |= see(d, frame(i % 2 == 0 ? 24 : 8, 8, 16));
            }
            assertTrue(algo + " moved", motion);
        }
    }

    @Test
    public void fastAllOverCountsChangedPixelsOfAnyColourChannel() {
        MotionDetectionOptimized d = detector(MotionDetectionAlgorithm.Fast_AllOver, 256, 5);
        see(d, frame());
        assertFalse("256 changed pixels are not more than 256", see(d, frame(8, 8, 16)));
        d.detector.SetThreshold(255);
        assertTrue(see(d, frame()));
        assertEquals("256 / 255", d.TextToDisplay);

        int[] grey = new int[W * H], red = new int[W * H];
        Arrays.fill(grey, Color.rgb(100, 100, 100));
        Arrays.fill(red, Color.rgb(200, 100, 100));
        RgbMotionDetection2ndGen colour = new RgbMotionDetection2ndGen();
        LumaMotionDetection luma = new LumaMotionDetection();
        luma.mPixelThreshold = 25;
        luma.SetThreshold(1);
        colour.SetThreshold(1);
        colour.detect(grey, W, H);
        luma.detect(grey, W, H);
        assertTrue(colour.detect(red, W, H));
        assertFalse("luma compares only the low byte", luma.detect(red, W, H));
    }

    @Test
    public void aggregateLumaComparesBlockMeans() {
        MotionDetectionOptimized d = detector(MotionDetectionAlgorithm.Luma_Fast, 0, 5);
        see(d, frame());
        assertFalse("one pixel hardly moves its block's mean", see(d, frame(9, 9, 1)));
        assertTrue(see(d, frame(9, 9, 4)));
    }

    @Test
    public void adaptiveSizeLooksOnlyWhereTheCoarseGridChanged() {
        MotionDetectionOptimized d = detector(MotionDetectionAlgorithm.AdaptiveSize, 0, 5);
        see(d, frame());
        assertFalse("between the mod4 samples", see(d, frame(1, 1, 2)));
        assertFalse(see(d, frame()));
        assertTrue(see(d, frame(4, 4, 2)));
        assertEquals("the mod2 sample stands for 2 x 2 pixels", "4 / 0", d.TextToDisplay);
    }

    @Test
    public void adaptiveSizeBlurSmoothsSinglePixelsAndRecoversAsSet() {
        MotionDetectionOptimized plain = detector(MotionDetectionAlgorithm.AdaptiveSize, 0, 5);
        MotionDetectionOptimized blur = detector(MotionDetectionAlgorithm.AdaptiveSizeBlur, 0, 5);
        byte[] pixel = paint(frame(), 8, 8, 1, 160);
        see(plain, frame());
        see(blur, frame());
        assertTrue(see(plain, pixel));
        assertFalse(see(blur, pixel));

        // SmallRecover 10 makes a new frame the reference at once, 0 never
        MotionDetectionOptimized fast = detector(MotionDetectionAlgorithm.AdaptiveSizeBlur, 0, 10);
        MotionDetectionOptimized never = detector(MotionDetectionAlgorithm.AdaptiveSizeBlur, 0, 0);
        see(fast, frame());
        see(never, frame());
        assertTrue(see(fast, frame(8, 8, 16)));
        assertFalse(see(fast, frame(8, 8, 16)));
        assertTrue(see(never, frame(8, 8, 16)));
        assertTrue(see(never, frame(8, 8, 16)));
    }

    @Test
    public void bigObjectsCountsOnlyTheLargestConnectedRegion() {
        MotionDetectionOptimized d = detector(MotionDetectionAlgorithm.BigObjects, 300, 5);
        byte[] scattered = frame();
        for (int y = 0; y < H; y += 2) {
            for (int x = 0; x < W; x += 2) {
                paint(scattered, x, y, 1, 200);
            }
        }
        see(d, frame());
        assertFalse("1024 changed pixels, none touching", see(d, scattered));
        see(d, frame());
        assertFalse("256 pixels in one region", see(d, frame(8, 8, 16)));
        assertTrue("400 pixels in one region", see(d, frame(8, 8, 16, 40, 40, 20)));
        assertEquals("400 / 300", d.TextToDisplay);
    }

    @Test
    public void smallAnimalsAreFoundInOneCellAndOnlyInOneRegion() {
        // 300 pixels of the 64 x 64 frame make 4 pixels of an 8 x 8 cell, so 9 pixels are an animal
        RgbMotionDetectionSmallAnimal animal = new RgbMotionDetectionSmallAnimal();
        animal.SetThreshold(300);
        animal.mPixelThreshold = 25;
        animal.detect(new int[W * H], W, H);
        int[] small = new int[W * H];
        for (int y = 8; y < 11; y++) {
            Arrays.fill(small, y * W + 8, y * W + 11, 100);
        }
        assertTrue("9 changed pixels in one cell", animal.detect(small, W, H));

        MotionDetectionOptimized region = detector(MotionDetectionAlgorithm.SmallAnimals, 300, 5);
        see(region, frame());
        assertTrue(see(region, frame(8, 8, 3)));
        see(region, frame());
        assertFalse("two regions apart", see(region, frame(8, 8, 3, 48, 48, 3)));
        assertFalse("most of the frame", see(region, frame(0, 0, 48)));
    }

    @Test
    public void sameAreaNeedsTheSameCellChangedInAsManyFramesAsItsNumber() {
        MotionDetectionAlgorithm[] algos = {MotionDetectionAlgorithm.SmallAnimals2, MotionDetectionAlgorithm.SmallAnimals3,
                MotionDetectionAlgorithm.SmallAnimals4, MotionDetectionAlgorithm.SmallAnimals5};
        for (int n = 2; n <= 5; n++) {
            MotionDetectionOptimized d = detector(algos[n - 2], 300, 5);
            see(d, frame());
            for (int i = 1; i < n; i++) {
                assertFalse(algos[n - 2] + " frame " + i, see(d, frame(i % 2 == 1 ? 9 : 10, 9, 4)));
            }
            assertTrue(algos[n - 2].toString(), see(d, frame(n % 2 == 1 ? 9 : 10, 9, 4)));
            assertFalse("a still frame ends the run", see(d, frame(n % 2 == 1 ? 9 : 10, 9, 4)));
            assertFalse(see(d, frame(40, 40, 4)));
        }
    }
}
