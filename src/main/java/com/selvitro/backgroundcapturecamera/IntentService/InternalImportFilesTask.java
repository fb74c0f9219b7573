/*
 * Moves the .mp4 and .jpg files in the app's own external files folder into the MediaStore through
 * FileUtil, updating an ongoing progress notification as it goes. The channel, notification and
 * loop match ImportFilesTask but use id 199. Whatever happens, an InternalImportResultTask holding
 * the success flag is posted to the main looper to show the toast.
 */
package com.selvitro.backgroundcapturecamera.IntentService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selvitro.backgroundcapturecamera.FileUtil;
import com.selvitro.backgroundcapturecamera.R;

import java.io.File;

public final class InternalImportFilesTask implements Runnable {
    /**
     * Gives the app folder path, content resolver, notification manager and main looper; the
     * result task reads it for the toast.
     */
    public final Context context;

    public InternalImportFilesTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        File dstDir = null;
        boolean success = false;
        try {
            // getExternalFilesDir(null) returns null when shared storage is unavailable; toString
            // then throws, the outer catch logs it and the failure toast still follows.
            String strDir = this.context.getExternalFilesDir(null).toString();
            dstDir = new File(strDir);

            ContentResolver contentResolver = context.getContentResolver();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Only the channel creation on O and later reads this, and there it is always LOW.
            int importance = NotificationManager.IMPORTANCE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager.getNotificationChannel("bcc_foreground_channel_id") == null) {
                    NotificationChannel channel = new NotificationChannel(
                            "bcc_foreground_channel_id",
                            "Background Capture Camera",
                            importance
                    );
                    // Configure the notification channel.
                    channel.enableLights(false);
                    channel.setShowBadge(false);
                    // Created once; later runs, and ImportFilesTask, reuse the same channel id.
                    notificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder notiBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notiBuilder = new NotificationCompat.Builder(this.context, "bcc_foreground_channel_id");
            } else {
                // If earlier version channel ID is not used
                notiBuilder = new NotificationCompat.Builder(this.context, (String) null);
                notiBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            notiBuilder.setContentTitle("Importing files");
            notiBuilder.setSubText("importing...");
            notiBuilder.setContentText("importing...");
            notiBuilder.setOngoing(true);
            notiBuilder.setCategory(Notification.CATEGORY_SERVICE);
            notiBuilder.setOnlyAlertOnce(true);
            notiBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            notiBuilder.setSmallIcon(R.drawable.notification_storage);

            int maxProgress = 100;
            int currentProgress = 0;
            notiBuilder.setProgress(maxProgress, currentProgress, false);

            // Issue the initial notification with zero progress
            notiBuilder.build();
            // Id 199 differs from the 99 used by ImportFilesTask, so both imports can show
            // progress at once; every later notify replaces this one.
            notificationManager.notify(199, notiBuilder.build());

            // A null list means the folder could not be read and ends in the failure toast; an
            // empty folder skips the loop and reports success.
            String[] files = dstDir.list();
            if (files == null) {
                // The source folder cannot be listed, so remove the progress notification.
                notificationManager.cancel(199);
                throw new IllegalStateException("Cannot list " + strDir);
            }
            int count = files.length;

            // Set when a file fails; the notification then stays and the import counts as failed
            boolean aborted = false;
            for (int i = 0; i < count; i++) {
                try {
                    File f = new File(dstDir, files[i]);
                    String filePath = f.getPath();

                    int dotPos = filePath.lastIndexOf(".");
                    if (dotPos > 0) {
                        // ext runs from the last dot in the full path, so /dir/a.b/photo gives
                        // .b/photo; only exact lowercase .mp4 and .jpg match.
                        String ext = filePath.substring(dotPos);

                        if (ext.equals(".mp4")) {
                            FileUtil.MoveVideoFileToMediaStore(filePath, contentResolver);
                        }
                        if (ext.equals(".jpg")) {
                            FileUtil.MoveImageFileToMediaStore(filePath, contentResolver);
                        }
                        // With 3 files progress steps 0, 33, 66: the cast truncates 33.3 and 66.6,
                        // and the bar is cancelled rather than shown at 100.
                        currentProgress = (int) ((float) 100 * (float) i / (float) count);
                        notiBuilder.setProgress(maxProgress, currentProgress, false);

                        notiBuilder.build();
                        notificationManager.notify(199, notiBuilder.build());
                    }
                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                    // One failure ends the import: files already moved stay moved, the
                    // notification keeps its last progress and no cancel happens.
                    aborted = true;
                    break;
                }
            }

            if (!aborted) {
                // When done, remove the progress notification.
                notificationManager.cancel(199);

                success = true;
            }
        } catch (Exception ex) {
            // Setup and listing errors land here, leaving success false.
            Log.e("BccTAG", ex.toString());
        }

        try {
            // The result is posted to the main looper because Toast needs a looper thread; a
            // failure here is only logged.
            Handler handler = new Handler(this.context.getMainLooper());
            handler.post(new InternalImportResultTask(this, success));
        } catch (Exception ex) {
            Log.e("BccTAG", "FileUtilServiceIntent::" + ex.toString());
        }
    }
}
