package com.selvitro.backgroundcapturecamera.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Downloads the content of one Drive file into a local file. It returns null; a failed download
 * throws, so the task fails and the callers' failure listeners run.
 */
public class DownloadFileCallable implements Callable {
    private final File file;
    private final String fileId;
    private final DriveServiceHelper helper;

    public DownloadFileCallable(DriveServiceHelper helper, File file, String fileId) {
        this.helper = helper;
        this.file = file;
        this.fileId = fileId;
    }

    @Override
    public Object call() throws Exception {
        try {
            // Opening the stream creates or truncates the target first, so a failed download
            // leaves an empty or partial file.
            OutputStream outputStream = new FileOutputStream(file);
            try {
                helper.mDriveService.files().get(fileId)
                        .executeMediaAndDownloadTo(outputStream);
            } finally {
                outputStream.close();
            }
        } catch (Exception ex) {
            Log.e(helper.TAG, "downloadFile:" + ex.toString());
            throw ex;
        }
        return null;
    }
}
