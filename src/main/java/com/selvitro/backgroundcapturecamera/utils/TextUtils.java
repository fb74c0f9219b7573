package com.selvitro.backgroundcapturecamera.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class TextUtils {
    /**
     * Errors are logged and swallowed, so the caller is never told whether the file was written.
     */
    public static void SaveFile(Context ctx, String filename, String text) {
        try {
            OutputStream fOut;
            // From API 29 the text goes through MediaStore into Documents/BCCD. The "wa" mode
            // appends to the inserted entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".txt");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "BCCD");

                Uri uri = MediaStore.Files.getContentUri("external");
                Uri returnUri = ctx.getContentResolver().insert(uri, values);
                fOut = ctx.getContentResolver().openOutputStream(returnUri, "wa");
            } else {
                // Before API 29 the file is written directly. The BCCD folder is not created here,
                // so if it is missing, FileOutputStream throws and the error is only logged. An
                // existing file with the same name is overwritten.
                String mediaStorageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS).toString() + File.separator + "BCCD";
                File output = new File(mediaStorageDir, filename + ".txt");
                String imagepath = output.getAbsolutePath();
                fOut = new FileOutputStream(output);
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            try {
                fOut.write(text.getBytes());
            } finally {
                //Close the output stream
                fOut.close();
            }

        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
    }

}
