/*
 * Moves the app's recorded videos from the public Movies/BCCD folder into the MediaStore. It shows
 * a progress notification while it works and a toast with the result. onHandleIntent ignores the
 * intent's contents and starts its own thread, so the service treats the intent as handled at once
 * while the work goes on. The thread creates the notification channel if it is missing and posts
 * notification 199. It then walks the folder listing, passes each mp4 file to
 * FileUtil.MoveVideoFileToMediaStore, updates the progress, and cancels the notification. Any
 * exception cancels the notification and leads to the failure toast.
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
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.FileUtil;
import com.selvitro.backgroundcapturecamera.FileUtil$$ExternalSyntheticApiModelOutline5;
import com.selvitro.backgroundcapturecamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtilAndroid11IntentService extends IntentService {

    public FileUtilAndroid11IntentService() {
        super("FileUtilIntentServiceAndroid11");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        intent.getDataString();
        // The application-wide context is used because the work outlives this service, which stops
        // once onHandleIntent returns.
        final Context mContext = BVRApplication.context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = null;
                boolean ans = false;

                try {
                    // A direct file path to the external storage root, then Movies, then BCCD; the
                    // backup service reads from the same folder.
                    String strVideoFolderName = Environment.getExternalStorageDirectory()
                            + File.separator
                            + Environment.DIRECTORY_MOVIES
                            + File.separator
                            + "BCCD";
                    File videoDirectory = new File(strVideoFolderName);
                    ContentResolver contentResolver = mContext.getContentResolver();

                    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder mBuilder;

                    // iPriority is used only before O. iNotifyChannel is used only when creating
                    // the channel on O and later, where it is always IMPORTANCE_LOW.
                    int iPriority = 0;
                    int iNotifyChannel = NotificationManager.IMPORTANCE_NONE;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        iNotifyChannel = NotificationManager.IMPORTANCE_LOW;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // The channel is created only on the first run; later runs reuse it with
                        // whatever settings it was first given.
                        if (notificationManager.getNotificationChannel("bcc_foreground_channel_id") == null) {
                            FileUtil$$ExternalSyntheticApiModelOutline5.m();
                            NotificationChannel notificationChannel =
                                    new NotificationChannel("bcc_foreground_channel_id", "BCC Import Util", iNotifyChannel);

                            notificationChannel.enableLights(false);
                            notificationChannel.setShowBadge(false);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }


                    // On O and later the builder must name the channel; older versions take the
                    // priority set on the builder instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mBuilder = new NotificationCompat.Builder(mContext, "bcc_foreground_channel_id");
                    } else {
                        mBuilder = new NotificationCompat.Builder(mContext);
                        mBuilder.setPriority(iPriority);
                    }

                    mBuilder.setContentTitle("Importing files");
                    mBuilder.setSubText("importing...");
                    mBuilder.setContentText("importing...");
                    mBuilder.setOnlyAlertOnce(true);
                    mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
                    // Overrides the priority of 0 set above for pre-O builders.
                    mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                    mBuilder.setOngoing(false);
                    mBuilder.setSmallIcon(R.drawable.notification_storage);
                    // A maximum of 0 shows no progress bar until the first file is moved.
                    mBuilder.setProgress(0, 0, false);
                    mBuilder.build();

                    // The same id 199 is used for progress updates and for cancel, so each update
                    // replaces this notification.
                    notificationManager.notify(199, mBuilder.build());

                    // listFiles returns null if the folder is missing or unreadable; the length
                    // access then throws, and the run ends with the failure toast.
                    File[] lstFiles = videoDirectory.listFiles();
                    int iMax = lstFiles.length;


                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // The tree listing happens before the loop, so a failure here stops the import
                    // before any file is moved.
                    String strUri = preferences.getString("NoMediaExternalDirectory", "");
                    DocumentFile dir = DocumentFile.fromTreeUri(mContext, Uri.parse(strUri));
                    List<DocumentFile> lst = new ArrayList<>();
                    for (DocumentFile file : dir.listFiles()) {
                        lst.add(file);
                    }
                    for (int i = 0; i < iMax; i++) {
                        String strFileName = lstFiles[i].getName();
                        // Files with other names are skipped, but i still counts them in the
                        // progress.
                        if (strFileName.endsWith("mp4")) {

                            String strInputFileName = new File(videoDirectory, strFileName).getPath();

                            int lastPeriodPos = strInputFileName.lastIndexOf(".");
                            if (lastPeriodPos > 0) {

                                String strFileExt = strInputFileName.substring(lastPeriodPos);
                                if (strFileExt.equals(".mp4")) {
                                    FileUtil.MoveVideoFileToMediaStore(strInputFileName, contentResolver);
                                } else if (strFileExt.equals(".jpg")) {
                                    FileUtil.MoveImageFileToMediaStore(strInputFileName, contentResolver);
                                }

                                // The percent is based on position in the whole listing; for
                                // example, i = 3 of iMax = 10 gives 30, and the last file shows
                                // 90, not 100.
                                mBuilder.setProgress(100, (int) (100.0f * (float) i / (float) iMax), false);
                                mBuilder.build();
                                notificationManager.notify(199, mBuilder.build());

                            }
                        }
                    }
                    // Reached only when every move returns normally; the result is then reported
                    // as success.
                    notificationManager.cancel(199);
                    ans = true;

                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                    try {
                        // The manager may still be null if the exception happened before it was
                        // obtained.
                        if (notificationManager != null) {
                            notificationManager.cancel(199);
                        }
                    } catch (Exception ex2) {
                        Log.e("BccTAG", ex2.toString());
                    }
                }

                try {
                    final boolean finalAns = ans;
                    // Toasts must be shown from a looper thread, so the result is posted to the
                    // main looper.
                    new Handler(mContext.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalAns) {
                                        Toast.makeText(mContext, "Files imported, REFRESH the gallery", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(mContext, "Some error while importing, REFRESH the gallery", Toast.LENGTH_LONG).show();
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
