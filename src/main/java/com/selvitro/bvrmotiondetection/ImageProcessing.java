/*
 * Gathers static image helpers for the camera and motion-detection code. YUV_420_888 camera frames
 * are repacked into NV21 bytes or a buffer, NV21 frames are compressed to JPEG, luma arrays are
 * subsampled, smoothed or drawn as grey bitmaps, and bitmaps or JPEG bytes are mirrored or
 * rotated. The methods keep no state of their own, but the two YUV converters move the read
 * position of the image's plane buffers and Blur overwrites its array.
 */
package com.selvitro.bvrmotiondetection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * An abstract class for image processing.
 * This abstract class provides an interface to several image processing routines.
 *
 */
public abstract class ImageProcessing {
    /**
     * Smooths the image in place with a weighted 3x3 kernel; border pixels are left unchanged.
     *
     * @param image2 Image values, row by row.
     * @param w      Image width.
     * @param h      Image height.
     */
    public static void Blur(final int[] image2, final int w, final int h) {
        // Rows and columns start at 1 and stop one short of the edge so every 3x3 neighbour index
        // stays inside the array; images narrower or shorter than 3 are left untouched.
        for (int y = 1; y < h - 1; y++) {
            // yi is the flat index of pixel (1, y) and advances together with x.
            int yi = y * w + 1;
            for (int x = 1; x < w - 1; x++, yi++) {
                // The centre counts three times and the eight neighbours once each, so the weights
                // sum to 11; a centre of 10 with all neighbours 0 gives 30 / 11 = 2 after integer
                // division.
                int cg = image2[yi] * 3;
                cg += image2[yi + 1];
                cg += image2[yi - 1];
                cg += image2[yi + w];
                cg += image2[yi - w];
                cg += image2[yi - w - 1];
                cg += image2[yi + w - 1];
                cg += image2[yi - w + 1];
                cg += image2[yi + w + 1];
                // Because the write is in place, the left and upper neighbours read later in the
                // pass are already smoothed values.
                image2[yi] = cg / 11;
            }
        }
    }

    /**
     * Converts a YUV 420 image to NV21.
     *
     * @param image A YUV 420 image.
     * @return The image as NV21.
     */
    public static byte[] YUV420toNV21(final Image image) {
        int pixelStride;
        int rowStride;
        int channelOffset = 0;
        final Rect crop = image.getCropRect();
        final int format = image.getFormat();
        final int width = crop.width();
        final int height = crop.height();
        final Image.Plane[] planes = image.getPlanes();
        final int fullSize = width * height;
        // For a YUV_420_888 image this is 12 bits per pixel: a full-size Y block followed by half
        // as many chroma bytes, so 640x480 gives 307200 + 153600 = 460800 bytes.
        final byte[] data = new byte[fullSize * ImageFormat.getBitsPerPixel(format) / 8];
        // One scratch row sized by the luma stride; chroma rows are read into it as well.
        final byte[] rowData = new byte[planes[0].getRowStride()];
        int outputStride0 = 1;
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                // Y is written first and packed; plane 1 (U) fills the odd bytes after the Y block
                // and plane 2 (V) the even ones, which yields the V,U interleave of NV21.
                case 0 -> {
                    channelOffset = 0;
                    outputStride0 = 1;
                }
                case 1 -> {
                    channelOffset = fullSize + 1;
                    outputStride0 = 2;
                }
                case 2 -> {
                    channelOffset = fullSize;
                    outputStride0 = 2;
                }
            }

            final ByteBuffer buffer = planes[i].getBuffer();
            rowStride = planes[i].getRowStride();
            pixelStride = planes[i].getPixelStride();
            // Chroma planes are subsampled by two in both directions, so their width, height and
            // crop origin are halved.
            final int shift = (i == 0) ? 0 : 1;
            final int w = width >> shift;
            final int h = height >> shift;
            // Reading starts at the crop's top-left sample within this plane.
            buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                int length;
                // Only the luma plane with adjacent samples can be copied a whole row at once.
                if (pixelStride == 1 && outputStride0 == 1) {
                    length = w;
                    buffer.get(data, channelOffset, length);
                    channelOffset += length;
                } else {
                    // The read stops at the last needed sample instead of taking a full stride, so
                    // it never runs past the row's final sample; for w = 320 and pixelStride 2
                    // that is 639 bytes.
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        data[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride0;
                    }
                }
                // The skip to the next row is left out after the last row, where the new position
                // could exceed the buffer's limit.
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }

        return data;
    }

    /**
     * Mirrors the bitmap left to right about its vertical centre line and returns a new bitmap of
     * the same size.
     */
    public static Bitmap FlipBMP(Bitmap bmp) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        return dst;
    }

    /**
     * Keeps every divFactor-th sample in both directions from the first w * h bytes of src, so
     * only luma survives from an NV21 frame; 640x480 with divFactor 2 yields (640 / 2) * 480 / 2 =
     * 76800 bytes, evaluated left to right.
     */
    public static byte[] halveYUV420(final int w, final int h, final int divFactor, final byte[] src) {
        byte[] dest = null;
        int i = 0;
        try {
            dest = new byte[w / divFactor * h / divFactor];

            for (int y = 0; y <= h - divFactor; y += divFactor) {
                for (int x = 0; x <= w - divFactor; x += divFactor) {
                    final int yi = y * w + x;
                    dest[i] = src[yi];
                    i++;
                }
            }
        } catch (final Exception e) {
            // Any failure, such as an index past either array, is logged with the count written so
            // far and reported to the caller as null.
            Log.e("backgroundcapturecameraTAG",
                    " i : " + i + " " + (dest == null ? 0 : dest.length) + " " + e.toString());
            return null;
        }
        return dest;
    }

    /**
     * Converts a YUV 420 image to a NV21 bytebuffer.
     *
     * @param image A YUV 420 image.
     * @return The image as NV21 bytebuffer.
     */
    public static ByteBuffer imageToByteBuffer(final Image image) {
        int pixelStride;
        int rowStride;
        int channelOffset = 0;
        final Rect crop = image.getCropRect();
        final int width = crop.width();
        final int height = crop.height();
        final Image.Plane[] planes = image.getPlanes();
        final int fullSize = width * height;
        // Unlike YUV420toNV21, the size is always taken from YUV_420_888 rather than from the
        // image's own format.
        final int format = ImageFormat.YUV_420_888;
        final byte[] rowData = new byte[planes[0].getRowStride()];
        final int bufferSize = fullSize * ImageFormat.getBitsPerPixel(format) / 8;
        // Bytes are written through output.array() rather than put(), so the returned buffer's
        // position is not advanced.
        final ByteBuffer output = ByteBuffer.allocateDirect(bufferSize);
        int outputStride0 = 0;
        // Exactly three planes are read in Y, U, V order, using the same offsets and strides as
        // YUV420toNV21 so the result is laid out as NV21.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                channelOffset = 0;
                outputStride0 = 1;
            } else if (i == 1) {
                channelOffset = fullSize + 1;
                outputStride0 = 2;
            } else if (i == 2) {
                channelOffset = fullSize;
                outputStride0 = 2;
            }

            final ByteBuffer buffer = planes[i].getBuffer();
            rowStride = planes[i].getRowStride();
            pixelStride = planes[i].getPixelStride();
            final int shift = i == 0 ? 0 : 1;
            final int w = width >> shift;
            final int h = height >> shift;

            buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));

            for (int row = 0; row < h; row++) {
                int length;
                if (pixelStride == 1 && outputStride0 == 1) {
                    length = w;
                    buffer.get(output.array(), channelOffset, length);
                    channelOffset += length;
                } else {
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        output.array()[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride0;
                    }
                }
                if (row < h - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }

        return output;
    }

    /**
     * Converts a greyscale luminance array to a bitmap.
     *
     * @param luminanceArray input array.
     * @param width          image width.
     * @param height         image height.
     * @return A bitmap containing the greyscale image.
     */
    public static Bitmap lumaToGreyscale(final int[] luminanceArray, final int width, final int height) {
        // Pixels are filled row by row from the flat array, which needs at least width * height
        // entries; each value becomes red, green and blue alike, so 0 to 255 maps from black to
        // white.
        Objects.requireNonNull(luminanceArray);
        final Bitmap bitmapImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int index = 0;
        for (int y = 0; y < bitmapImage.getHeight(); y++) {
            for (int x = 0; x < bitmapImage.getWidth(); x++) {
                final int value = luminanceArray[index++];
                // RGB_565 stores no alpha, so the alpha of 1 has no effect on the result.
                bitmapImage.setPixel(x, y, Color.argb(1, value, value, value));
            }
        }

        return bitmapImage;
    }

    public static Bitmap lumaToGreyscaleTransparent(final int[] luminanceArray, final int width, final int height) {
        Objects.requireNonNull(luminanceArray);
        // Same fill as lumaToGreyscale, but ARGB_8888 keeps the alpha of 1 out of 255, so every
        // pixel is almost fully transparent.
        final Bitmap bitmapImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int index = 0;
        for (int y = 0; y < bitmapImage.getHeight(); y++) {
            for (int x = 0; x < bitmapImage.getWidth(); x++) {
                final int value = luminanceArray[index++];
                bitmapImage.setPixel(x, y, Color.argb(1, value, value, value));
            }
        }

        return bitmapImage;
    }

    /**
     * Rotates about the origin by the given degrees with filtering; createBitmap sizes the result
     * to the rotated bounds, so a 90-degree turn swaps width and height.
     */
    public static Bitmap rotate(Bitmap bitmapImage, int rotationDegrees) {
        Objects.requireNonNull(bitmapImage);
        int width = bitmapImage.getWidth();
        int height = bitmapImage.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapImage, 0, 0, width, height, matrix, true);


        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);

        return rotatedBitmap;
    }

    /**
     * Decodes the encoded bytes, rotates the bitmap and re-encodes it as JPEG at quality 100;
     * bytes that BitmapFactory cannot decode give a null bitmap, which rotate rejects with a
     * NullPointerException.
     */
    public static byte[] rotate(int rotationDegrees, byte[] bitmapImage) {
        Objects.requireNonNull(bitmapImage);
        Bitmap mb = BitmapFactory.decodeByteArray(bitmapImage, 0, bitmapImage.length);

        Bitmap rotatedBitmap = rotate(mb, rotationDegrees);

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);

        return blob.toByteArray();
    }

    /**
     * Compresses a yuv 420 NV21 frame to JPEG.
     *
     * @param width  pixels width
     * @param height pixels height
     * @param nv21   byte array on yuv 420 NV21 format.
     * @return the JPEG bytes
     */
    public static byte[] NV21toJPEG(final int width, final int height, final byte[] nv21) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null strides tell YuvImage the rows are tightly packed, so nv21 must hold width * height
        // * 3 / 2 bytes in NV21 order.
        final YuvImage yuv = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        // The whole frame is compressed at the highest quality setting, 100.
        yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);

        return out.toByteArray();
    }
}
