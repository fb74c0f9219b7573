package com.selvitro.backgroundcapturecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.FileUtil;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Static Drive upload helpers. Failures are logged, never thrown.
 */
public final class DriveServiceStaticHelper {

    public DriveServiceStaticHelper() {
    }

    /**
     * Uploads a JPEG into FolderID. The input path is returned whatever the upload outcome.
     */
    public static String DriveStaticUploadImageFile(Context context, Drive driveService, String FolderID, String ImageFilePath, String ImageFileNamePrefix, boolean ReduceImageSize) {
        String TAG = "BccTAG";
        File FileMetadata = new File();
        java.io.File filePath = new java.io.File(ImageFilePath);
        String FileNameToUpload = ImageFilePath;
        try {
            // Without a "/" lastIndexOf gives -1, so +1 keeps the whole string; "/a/b/IMG.jpg"
            // gives "IMG.jpg".
            FileNameToUpload = ImageFilePath.substring(ImageFilePath.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            Log.e(TAG, "JobService:" + ex.toString());
        }
        // A prefix of "0" means no prefix; "cam1" gives "cam1_IMG.jpg".
        if (ImageFileNamePrefix.equals("0"))
            FileMetadata.setName(FileNameToUpload);
        else
            FileMetadata.setName(ImageFileNamePrefix + "_" + FileNameToUpload);

        FileMetadata.setParents(Collections.singletonList(FolderID));
        // Without reduction the original file is uploaded as is.
        if (!ReduceImageSize) {
            if (filePath.exists()) {
                FileContent mediaContent = new FileContent("image/jpeg", filePath);
                if (driveService != null) {
                    try {
                        Drive.Files files = driveService.files();
                        if (files != null) {
                            File file = files.create(FileMetadata, mediaContent)
                                    .setFields("id, parents")
                                    .execute();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "JobService:" + ex.toString());
                    }
                }
            }
        } else {
            boolean Continue = true;
            if (filePath.exists()) {

                java.io.File storagePath = context.getExternalCacheDir();
                // The scaled copy goes to a fixed name in the external cache and is deleted after
                // the upload attempt.
                java.io.File ImageToCompare = new java.io.File(storagePath, "ImageTemp.jpg");
                try {
                    ImageToCompare.createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }

                try {
                    InputStream inputStream = new FileInputStream(filePath); //You can get an inputStream using any IO API

                    Bitmap original_bitmap = BitmapFactory.decodeStream(inputStream);
                    int targetWidth = 512;
                    // ar is width/height of the source. Decoding failure (a null bitmap) throws
                    // here, which skips the upload.
                    float ar = (float) original_bitmap.getWidth() / (float) original_bitmap.getHeight();
                    int targetHeight = (int) (targetWidth * ar);
                    final Matrix matrix = new Matrix();
                    matrix.setRotate(0);

                    // The arguments are (width, height). A 4000x3000 source gives ar 1.333,
                    // targetHeight 682 and an output of 682x512; a 3000x4000 source gives 384x512.
                    // The height is always 512, and the aspect ratio is kept.
                    Bitmap scaled = Bitmap.createScaledBitmap(original_bitmap, targetHeight, targetWidth, false);
                    // With a rotation of 0 this is a plain copy of the scaled bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);

                    FileOutputStream outStream = new FileOutputStream(ImageToCompare);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                } catch (Exception ex) {
                    Log.e(TAG, "JobService::" + ex.toString());
                    // Nothing is uploaded when scaling or writing failed.
                    Continue = false;
                }

                if (Continue) {
                    if (ImageToCompare.exists()) {
                        FileContent mediaContent = new FileContent("image/jpeg", ImageToCompare);
                        if (ImageFileNamePrefix.equals("0"))
                            FileMetadata.setName(FileNameToUpload);
                        else
                            FileMetadata.setName(ImageFileNamePrefix + "_" + FileNameToUpload);

                        FileMetadata.setParents(Collections.singletonList(FolderID));

                        if (driveService != null) {
                            try {
                                Drive.Files files = driveService.files();
                                if (files != null) {
                                    File file = files.create(FileMetadata, mediaContent)
                                            .setFields("id, parents")
                                            .execute();
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "JobService:" + ex.toString());
                            }
                        }

                        try {
                            // The temporary copy is removed whether or not the upload succeeded.
                            boolean IsDeleted = ImageToCompare.delete();
                        } catch (Exception ex) {
                            Log.e(TAG, "JobService:" + ex.toString());
                        }
                    }
                }
            }
        }

        return filePath.toString();
    }

    /**
     * Copies the content at the URI into the external cache under its display name, uploads it as
     * image/jpeg named with the prefix as DriveStaticUploadImageFile names it, then deletes the copy.
     */
    public static void DriveStaticUploadImageFileUri(Context context, Drive driveService, String FolderID, String ImageFileUri, String ImageFileNamePrefix) {
        String TAG = "BccTAG";
        File FileMetadata = new File();
        String FileNameToUpload = ImageFileUri;
        try {
            FileNameToUpload = ImageFileUri.substring(ImageFileUri.lastIndexOf("/") + 1);
        } catch (Exception ex) {
            Log.e(TAG, "JobService:" + ex.toString());
        }
        FileMetadata.setParents(Collections.singletonList(FolderID));

        try {
            String name = FileUtil.getFileName(context, Uri.parse(ImageFileUri));
            java.io.File cacheDir = context.getExternalCacheDir();
            java.io.File targetFile = new java.io.File(cacheDir, name);
            // Rejects display names that resolve outside the cache directory, e.g. "../x.jpg".
            if (!isInsideFolder(cacheDir, targetFile)) {
                throw new IOException("Invalid file name: " + name);
            }
            targetFile.createNewFile();
            if (ImageFileNamePrefix.equals("0"))
                FileMetadata.setName(name);
            else
                FileMetadata.setName(ImageFileNamePrefix + "_" + name);
            OutputStream outStream = new FileOutputStream(targetFile);
            InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(ImageFileUri));

            // Copies in 2 KB chunks.
            byte[] buffer = new byte[2 * 1024];
            int read;
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // copying stops at the first read error; whatever was copied is still uploaded
            }
            outStream.flush();


            if (targetFile.exists()) {
                FileContent mediaContent = new FileContent("image/jpeg", targetFile);
                if (driveService != null) {
                    try {
                        Drive.Files files = driveService.files();
                        if (files != null) {
                            File file = files.create(FileMetadata, mediaContent)
                                    .setFields("id, parents")
                                    .execute();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "JobService:" + ex.toString());
                    }
                }

                try {
                    // The copy is removed whether or not the upload succeeded.
                    boolean IsDeleted = targetFile.delete();
                } catch (Exception ex) {
                    Log.e(TAG, "JobService:" + ex.toString());
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "JobService:" + ex.toString());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops "/cache" from
     * matching "/cache2/x". A null base is treated as the current directory.
     */
    private static boolean isInsideFolder(java.io.File base, java.io.File target) throws IOException {
        String basePath = (base != null ? base : new java.io.File("")).getCanonicalPath();
        if (!basePath.endsWith(java.io.File.separator)) {
            basePath = basePath + java.io.File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

}
