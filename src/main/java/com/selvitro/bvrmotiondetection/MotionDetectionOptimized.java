/*
 * Wraps one motion-detection algorithm behind a frame-in, verdict-out interface. The algorithm is
 * chosen once at construction from the algorithm enum and tuned with the given sensitivity and
 * thresholds. A producer hands camera frames to consume, which only parks the latest byte array
 * and its size in atomic holders. process then takes the brightness plane, runs the detector and,
 * only when motion is found, turns the detector's buffers into preview and full bitmaps and copies
 * its status text. Both methods are synchronized on the instance, and the casts in process rely on
 * the constructor pairing each algorithm value with one detector class.
 */
package com.selvitro.bvrmotiondetection;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class is an abstraction layer to decouple MotionDetection from the
 * Android Camera.
 *
 */
public final class MotionDetectionOptimized {
    /**
     * Read twice: by the constructor to pick the detector class, and by process to pick the
     * matching cast and buffers. Both switches must keep the same cases, or a cast in process
     * throws ClassCastException, which is caught and logged.
     */
    public final Constants.MotionDetectionAlgorithm mAlgo;
    /**
     * Created once in the constructor and never replaced, so its internal state carries over from
     * frame to frame.
     */
    public final IMotionDetection detector;
    /**
     * Semi-transparent greyscale image of the last frame with motion. It is rebuilt only when
     * motion is detected and isMotionOnPreview is set; otherwise it keeps its previous value,
     * which is null before the first rebuild.
     */
    public Bitmap bmp;
    /**
     * Opaque greyscale image of the last frame with motion. It is rebuilt only when motion is
     * detected and saveMotionBMP is set.
     */
    public Bitmap bmpColor;

    /**
     * Status text copied from the detector after each detected motion. It stays empty until then,
     * and the Luma_Fast branch resets it to empty.
     */
    public String TextToDisplay = "";

    /**
     * Pure delegation: this wrapper holds no movement state of its own.
     */
    public void IsSetMovement() {
        this.detector.IsSetMovement();
    }

    /**
     * Fixed at construction and copied into the detector, so the detector and the process branches
     * agree on whether a preview buffer is produced.
     */
    public final boolean isMotionOnPreview;
    /**
     * Also copied into the detector at construction. Changing it afterwards only affects whether
     * process builds bmpColor, not what the detector prepares.
     */
    public boolean saveMotionBMP = false;

    /**
     * sensitivity becomes the detector's threshold. mPixelThreshold replaces the detector's own
     * default only when it is positive, so 0 or a negative value keeps that default. modSmall and
     * SmallRecover are used only by the adaptive-size algorithms, and motionmulti becomes
     * saveMotionBMP.
     */
    public MotionDetectionOptimized(int sensitivity, Constants.MotionDetectionAlgorithm pAlgo, boolean Preview, int modSmall, int SmallRecover, int mPixelThreshold, boolean motionmulti) {
        // Detector Setup
        mAlgo = pAlgo;
        isMotionOnPreview = Preview;
        saveMotionBMP = motionmulti;
        switch (mAlgo) {
            case Luma: {
                LumaMotionDetection luma = new LumaMotionDetection();
                luma.mThreshold = sensitivity;
                luma.isMotionOnPreview = isMotionOnPreview;
                luma.saveMotionBMP = saveMotionBMP;
                // Same guard in every branch: a non-positive pixel threshold means "keep the
                // detector's built-in value".
                if (mPixelThreshold > 0) {
                    luma.mPixelThreshold = mPixelThreshold;
                }
                this.detector = luma;
                break;
            }
            case Luma_Fast: {
                // The aggregate detector only takes the preview flag
                AggregateLumaMotionDetection algoluma = new AggregateLumaMotionDetection();
                algoluma.isMotionOnPreview = isMotionOnPreview;
                this.detector = algoluma;
                break;
            }
            case Fast_AllOver: {
                RgbMotionDetection2ndGen gen = new RgbMotionDetection2ndGen();
                gen.mThreshold = sensitivity;
                gen.isMotionOnPreview = isMotionOnPreview;
                gen.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    gen.mPixelThreshold = mPixelThreshold;
                }
                this.detector = gen;
                break;
            }
            case AdaptiveSize: {
                RgbMotionDetectionAdaptiveSize asm = new RgbMotionDetectionAdaptiveSize();
                asm.SetThreshold(sensitivity);
                asm.isMotionOnPreview = isMotionOnPreview;
                asm.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    asm.mPixelThreshold = mPixelThreshold;
                }
                this.detector = asm;
                // One input sets both coarse settings, the second always twice the first; for
                // example, modSmall 3 gives mod2 3 and mod4 6.
                asm.mod2 = modSmall;
                asm.mod4 = modSmall * 2;
                break;
            }
            case AdaptiveSizeBlur: {
                RgbMotionDetectionAdaptiveSizeBlur asb = new RgbMotionDetectionAdaptiveSizeBlur();
                asb.SetThreshold(sensitivity);
                asb.isMotionOnPreview = isMotionOnPreview;
                asb.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    asb.mPixelThreshold = mPixelThreshold;
                }
                this.detector = asb;
                asb.mod2 = modSmall;
                asb.mod4 = modSmall * 2;
                // recoverSmall and recoverBig always add up to 10; for example, SmallRecover 4
                // gives recoverSmall 4 and recoverBig 6.
                asb.recoverSmall = SmallRecover;
                asb.recoverBig = 10 - SmallRecover;
                break;
            }
            case BigObjects: {
                RgbMotionDetectionBigObjects big = new RgbMotionDetectionBigObjects();
                big.SetThreshold(sensitivity);
                big.isMotionOnPreview = isMotionOnPreview;
                big.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    big.mPixelThreshold = mPixelThreshold;
                }
                this.detector = big;
                break;
            }
            case SmallAnimals: {
                RgbMotionDetectionSmallAnimalOneRegion region = new RgbMotionDetectionSmallAnimalOneRegion();
                region.SetThreshold(sensitivity);
                region.isMotionOnPreview = isMotionOnPreview;
                region.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    region.mPixelThreshold = mPixelThreshold;
                }
                this.detector = region;
                break;
            }
            case SmallAnimals2: {
                RgbMotionDetectionSmallAnimalSameArea2 csm2 = new RgbMotionDetectionSmallAnimalSameArea2();
                csm2.SetThreshold(sensitivity);
                csm2.isMotionOnPreview = isMotionOnPreview;
                csm2.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    csm2.mPixelThreshold = mPixelThreshold;
                }
                this.detector = csm2;
                break;
            }
            case SmallAnimals3: {
                RgbMotionDetectionSmallAnimalSameArea3 csm3 = new RgbMotionDetectionSmallAnimalSameArea3();
                csm3.SetThreshold(sensitivity);
                csm3.isMotionOnPreview = isMotionOnPreview;
                csm3.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    csm3.mPixelThreshold = mPixelThreshold;
                }
                this.detector = csm3;
                break;
            }
            case SmallAnimals4: {
                RgbMotionDetectionSmallAnimalSameArea4 csm4 = new RgbMotionDetectionSmallAnimalSameArea4();
                csm4.SetThreshold(sensitivity);
                csm4.isMotionOnPreview = isMotionOnPreview;
                csm4.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    csm4.mPixelThreshold = mPixelThreshold;
                }
                this.detector = csm4;
                break;
            }
            case SmallAnimals5: {
                RgbMotionDetectionSmallAnimalSameArea5 csm5 = new RgbMotionDetectionSmallAnimalSameArea5();
                csm5.SetThreshold(sensitivity);
                csm5.isMotionOnPreview = isMotionOnPreview;
                csm5.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    csm5.mPixelThreshold = mPixelThreshold;
                }
                this.detector = csm5;
                break;
            }
            // Any algorithm value not listed above gets the general small-animal detector, and the
            // default branch in process casts to that same class.
            default: {
                RgbMotionDetectionSmallAnimal animal = new RgbMotionDetectionSmallAnimal();
                animal.SetThreshold(sensitivity);
                animal.isMotionOnPreview = isMotionOnPreview;
                animal.saveMotionBMP = saveMotionBMP;
                if (mPixelThreshold > 0) {
                    animal.mPixelThreshold = mPixelThreshold;
                }
                this.detector = animal;
                break;
            }
        }
    }

    /**
     * Holders for the most recent frame only. A newer consume call overwrites an older frame that
     * process has not yet handled, so frames can be skipped but never queued.
     */
    public final AtomicReference<byte[]> nextData = new AtomicReference<byte[]>();
    public final AtomicInteger nextWidth = new AtomicInteger();
    public final AtomicInteger nextHeight = new AtomicInteger();

    /**
     * Writes new frame data into {@link #nextData}.
     *
     * @param data
     *            The frame data
     */
    public synchronized void consume(int Width, int Height, byte[] data) {
        // The array is stored as given, not copied, so later writes by the caller into the same
        // buffer are what process will read. Because consume and process share the instance lock,
        // the three values are always replaced together.
        nextData.set(data);
        nextWidth.set(Width);
        nextHeight.set(Height);
    }

    /**
     * Detects motion on the current frame, {@link #nextData}.
     *
     * @return true, if motion was detected
     */
    public synchronized boolean process() {
        if (nextData == null)
            return false;

        // The width and height are read again further down rather than cached; this is consistent
        // only because consume cannot run while this synchronized method holds the lock.
        byte[] data = nextData.get();
        // Only brightness reaches the detector, as one int per pixel in row order.
        int[] img = decodeYUV420Luma(data, nextWidth.get(), nextHeight.get());
        // Only a positive result refreshes the bitmaps and text. A frame without motion leaves
        // them untouched and returns false.
        if (detector.detect(img, nextWidth.get(), nextHeight.get())) {

            // Any exception while building the images, including a failed cast, is logged and
            // swallowed. The method still returns true, because the detection result already
            // stands.
            try {
                switch (mAlgo) {
                    case Luma:
                        // Each branch follows the same pattern: the preview image comes from the
                        // detector's original buffer as a transparent overlay, the saved image
                        // from its colour buffer, and the text is copied last.
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((LumaMotionDetection) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((LumaMotionDetection) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((LumaMotionDetection) detector).TextToDisplay;
                        break;
                    case Luma_Fast:
                        if (isMotionOnPreview) {
                            // The aggregate detector exposes only its previous-frame buffer, so
                            // both images are built from it and no text is available.
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((AggregateLumaMotionDetection) detector).mPrevious, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((AggregateLumaMotionDetection) detector).mPrevious, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = "";
                        break;
                    case BigObjects:
                        if (isMotionOnPreview) {
                            // Unlike the other detectors, the big-object detector supplies a
                            // dedicated transparentBMP buffer for the overlay.
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionBigObjects) detector).transparentBMP, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionBigObjects) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionBigObjects) detector).TextToDisplay;
                        break;
                case SmallAnimals:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionSmallAnimalOneRegion) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            // The one-region detector keeps no colour frame
                            bmpColor = ImageProcessing.lumaToGreyscale(null, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionSmallAnimalOneRegion) detector).TextToDisplay;
                    break;
                case SmallAnimals2:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionSmallAnimalSameArea2) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionSmallAnimalSameArea2) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionSmallAnimalSameArea2) detector).TextToDisplay;
                    break;
                case SmallAnimals3:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionSmallAnimalSameArea3) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionSmallAnimalSameArea3) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionSmallAnimalSameArea3) detector).TextToDisplay;
                    break;
                case SmallAnimals4:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionSmallAnimalSameArea4) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionSmallAnimalSameArea4) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionSmallAnimalSameArea4) detector).TextToDisplay;
                    break;
                case SmallAnimals5:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionSmallAnimalSameArea5) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionSmallAnimalSameArea5) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionSmallAnimalSameArea5) detector).TextToDisplay;
                    break;
                case AdaptiveSize:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionAdaptiveSize) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionAdaptiveSize) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionAdaptiveSize) detector).TextToDisplay;
                    break;
                case AdaptiveSizeBlur:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionAdaptiveSizeBlur) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionAdaptiveSizeBlur) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionAdaptiveSizeBlur) detector).TextToDisplay;
                    break;
                case Fast_AllOver:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetection2ndGen) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetection2ndGen) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetection2ndGen) detector).TextToDisplay;
                    break;
                default:
                        if (isMotionOnPreview) {
                            bmp = ImageProcessing.lumaToGreyscaleTransparent(((RgbMotionDetectionSmallAnimal) detector).original, nextWidth.get(), nextHeight.get());
                        }
                        if (saveMotionBMP) {
                            bmpColor = ImageProcessing.lumaToGreyscale(((RgbMotionDetectionSmallAnimal) detector).originalColor, nextWidth.get(), nextHeight.get());
                        }
                        TextToDisplay = ((RgbMotionDetectionSmallAnimal) detector).TextToDisplay;
                    break;

            }
        } catch (Exception e) {
            // The message carries only the exception text, so the failing branch has to be
            // inferred from mAlgo.
            Log.e("backgroundcapturecameraTAG", "MotionDetectionOPtimized::detection:" + e.getMessage());

        }
            // Reached whenever the detector reported motion, whether or not the images were built.
            return true;
        }
        return  false;
    }

    /**
     * Decode YUV420 into luma data.
     *
     * @param data
     *            The frame data
     * @param width
     * @param height
     * @return Decoded frame
     */
    private static int[] decodeYUV420Luma(byte[] data, int width, int height) {
        // Takes the Y plane bytes, shifted down by 16 and clamped at 0.
        int total = width * height;
        // Only the first width*height bytes are read, which in a YUV420 frame is the luma plane at
        // the front; the chroma bytes after it are ignored. Data shorter than width*height throws
        // ArrayIndexOutOfBoundsException.
        int[] rgb = new int[total];
        int y;
        int index = 0;
        for (int j = 0; j < height; j++) {
            // index advances once per pixel across both loops, so it always equals j*width+i and
            // the output keeps the input's row order.
            for (int i = 0; i < width; i++, index++) {
                // Masking with 0xff turns the signed byte into 0..255 before the offset of 16 is
                // subtracted. For example, unsigned 235 becomes 219, and 10 becomes -6, which is
                // clamped to 0, so every output lies in 0..239.
                y = (0xff & ((int) data[index])) - 16;
                if (y < 0) {
                    y = 0;
                }
                rgb[index] = y;
            }
        }
        return rgb;
    }
}
