/*
 * Copies one recorded video from Movies/BCCD into a user-chosen document tree, as a new mp4
 * document whose name starts with "bck". An ongoing notification is shown during the copy, and a
 * toast reports the result. The intent must carry a non-empty "FileName" and a "ShortFileName",
 * which names both the source file and the new document. The work runs on a thread started from
 * onHandleIntent, and the finally block cancels notification 101 on success and on failure alike.
 */
package com.selvitro.backgroundcapturecamera.IntentService;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.selvitro.backgroundcapturecamera.FileUtil$$ExternalSyntheticApiModelOutline5;
import com.selvitro.backgroundcapturecamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtilBackupIntentService extends IntentService {

    public FileUtilBackupIntentService() {
        super("FileUtilBackupIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {

        // Not checked: a null value becomes the text "null" in both the document name and the
        // source path.
        final String shortFileName = intent.getStringExtra("ShortFileName");
        // Used only in the guard below; the file actually copied is found through shortFileName.
        final String strInputFileName = intent.getStringExtra("FileName");


        if (strInputFileName == null || strInputFileName.equals("")) {
            Log.e("BccTAG", "FileUtilBackupIntentService::empty filename");
            return;
        } else {
            final Context mContext = getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean ans = false;
                    // Obtained outside the try so that the finally block can cancel the
                    // notification.
                    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    try {

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        // The tree URI is read from the "UriDir" preference; an empty value is
                        // passed on as null rather than parsed.
                        String strUri = preferences.getString("UriDir", "");
                        DocumentFile dir = DocumentFile.fromTreeUri(mContext, strUri.equals("") ? null : Uri.parse(strUri));
                        // createFile returns null when it cannot create the document. The getUri()
                        // access below then throws, and the outer catch reports failure.
                        DocumentFile file = dir.createFile("video/mp4", "bck" + shortFileName);
                        ContentResolver contentResolver = mContext.getContentResolver();
                        // Opening in "rwt" mode truncates the new document to zero length; the
                        // descriptor is closed at once because the copy opens its own stream.
                        ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(file.getUri(), "rwt");
                        if (parcelFileDescriptor != null) parcelFileDescriptor.close();

                        File phoneFile = new File(Environment.getExternalStorageDirectory()
                                + File.separator
                                + Environment.DIRECTORY_MOVIES
                                + File.separator
                                + "BCCD"
                                + File.separator
                                + shortFileName);


                        NotificationCompat.Builder mBuilder;

                        int iPriority = 0;
                        // As in the import service, the importance applies only when the channel
                        // is first created.
                        int iNotifyChannel = NotificationManager.IMPORTANCE_NONE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            iNotifyChannel = NotificationManager.IMPORTANCE_LOW;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            if (notificationManager.getNotificationChannel("bcc_foreground_channel_id") == null) {
                                FileUtil$$ExternalSyntheticApiModelOutline5.m();
                                NotificationChannel notificationChannel =
                                        new NotificationChannel("bcc_foreground_channel_id", "BCC Import Util", iNotifyChannel);

                                notificationChannel.enableLights(false);
                                notificationChannel.setShowBadge(false);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }
                        }


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mBuilder = new NotificationCompat.Builder(mContext, "bcc_foreground_channel_id");
                        } else {
                            mBuilder = new NotificationCompat.Builder(mContext);
                            mBuilder.setPriority(iPriority);
                        }

                        mBuilder.setContentTitle("Backup file");
                        mBuilder.setSubText("backup...");
                        mBuilder.setContentText("backup...");
                        mBuilder.setOnlyAlertOnce(true);
                        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
                        mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                        // Ongoing, unlike the import notification, so it cannot be swiped away
                        // during the copy; the finally block always removes it.
                        mBuilder.setOngoing(true);
                        mBuilder.setSmallIcon(R.drawable.notification_storage);
                        mBuilder.build();

                        // Id 101 differs from the import service's 199, so the two notifications
                        // do not replace each other.
                        notificationManager.notify(101, mBuilder.build());

                        // try-with-resources closes both streams even when the copy throws.
                        try (InputStream inputStream = new FileInputStream(phoneFile)) {
                            try (OutputStream outputStream = contentResolver.openOutputStream(file.getUri())) {

                                // The file is copied in 1 KB chunks; for example, a 2500-byte file
                                // is written as 1024, 1024 and 452 bytes, then read returns -1 and
                                // the loop stops.
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = inputStream.read(buffer)) > 0)
                                    outputStream.write(buffer, 0, length);

                                outputStream.flush();
                            } catch (Exception ex) {
                                Log.e("BccTAG", ex.toString());
                                throw ex;
                            }
                        }


                        ans = true;
                    } catch (Exception ex) {
                        Log.e("BccTAG", ex.toString());
                    } finally {
                        // Runs on both paths, so the ongoing notification never outlives the
                        // thread.
                        notificationManager.cancel(101);
                    }

                    try {
                        final boolean finalAns = ans;
                        // The result toast is posted to the main looper because this worker thread
                        // has none.
                        new Handler(mContext.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalAns) {
                                            Toast.makeText(mContext, "File was backuped", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mContext, "Some errors while file backup", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    } catch (Exception ex) {
                        Log.e("BccTAG", "FileUtilServiceIntent::" + ex.getMessage());
                    }
                }
            }).start();
        }
    }
}
