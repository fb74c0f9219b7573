package com.selvitro.backgroundcapturecamera.webrtccall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns an NV21 camera frame into an ARGB bitmap, turned by the camera rotation.
 */
public class YUVConvertUtil {
    public final Context context;

    public YUVConvertUtil(Context context) {
        this.context = context;
    }

    public Bitmap yuv_nv21_2_Bitmap(byte[] nv21, int width, int height, int rotate) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (rotate % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(262143, value));
    }
}
