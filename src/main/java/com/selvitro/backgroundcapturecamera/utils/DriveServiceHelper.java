package com.selvitro.backgroundcapturecamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.JobService;
import com.selvitro.backgroundcapturecamera.Receivers.ServiceResultReceiver;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.drakeet.support.toast.ToastCompat;

/**
 * Wraps one Drive client. Methods returning a Task run on a private background thread; the others
 * block the caller's thread, so they must not run on the main thread.
 */
public final class DriveServiceHelper implements ServiceResultReceiver.Receiver {
    public final ExecutorService mExecutor;
    public final Drive mDriveService;
    public final Context mContext;
    public boolean IsMessagesOnScreen = true;
    public String folderID = "";
    public final String TAG = "BccTAG";
    public final int REQUEST_AUTHORIZATION = 777;

    public final ServiceResultReceiver mServiceResultReceiver;

    public DriveServiceHelper(Drive driveService) {
        // One thread runs these tasks one at a time, in the order they were submitted, so only one
        // task at a time updates folderID.
        mExecutor = Executors.newSingleThreadExecutor();
        mDriveService = driveService;
        mContext = BVRApplication.context;
        try {
            // If the preference cannot be read, messages stay on (the default is true).
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            IsMessagesOnScreen = sharedPreferences.getBoolean("checkBoxMessagesOnScreen", true);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        // The no-argument Handler binds to the current thread's Looper, so this constructor must
        // run on a thread that has one.
        mServiceResultReceiver = new ServiceResultReceiver(new Handler());
        // Results from the jobs this helper enqueues come back to this object.
        mServiceResultReceiver.mReceiver = this;
    }


    /**
     * Looks for a Drive folder named "BCC", then caches and persists its id under "Folder_ID". If
     * none is found, it enqueues a job to create the folder. The task always completes and never
     * fails: errors are logged, and the current folderID is returned.
     */
    public Task<String> GetFolderIdFromDrive() {
        return Tasks.call(mExecutor, () -> {
            try {
                boolean s = false;
                FileList result2 = null;


                // Only the first result page of the folder listing is examined.
                try {
                    result2 = mDriveService.files().list()
                            .setQ("mimeType = 'application/vnd.google-apps.folder' and name = 'BCC'").execute();
                } catch (UserRecoverableAuthIOException ex) {
                    Log.e(TAG, "DriveServiceHelperUserRecoverableAuthIOException");
                    // Asking the user for consent needs an Activity context. Each attempt falls
                    // through to the next on any exception. If every attempt fails, result2 stays
                    // null and the lookup is skipped.
                    try {
                        ((Activity) mContext).startActivityForResult(
                                ex.getIntent(),
                                REQUEST_AUTHORIZATION);
                    } catch (Exception ex2) {
                        try {
                            Log.e(TAG, ex2.toString());
                            ((Activity) BVRApplication.context).startActivityForResult(
                                    ex.getIntent(),
                                    REQUEST_AUTHORIZATION);
                        } catch (Exception ex3) {
                            Log.e(TAG, ex3.toString());
                            try {
                                Log.e(TAG, "DriveServiceHelper" + ex3.toString());
                                ((Activity) mContext).startActivity(ex.getIntent());

                            } catch (Exception ex4) {
                                Log.e(TAG, "DriveServiceHelper" + ex4.toString());
                            }
                        }
                    }
                }

                if (result2 != null) {
                    List<File> files = result2.getFiles();
                    // The loop does not stop at a match, so if several folders are named "BCC",
                    // the last one listed wins.
                    for (File file : files) {
                        if (file.getName().equals("BCC")) {
                            // Preferences are written only when the id actually changes.
                            if (!folderID.equals(file.getId())) {
                                folderID = file.getId();
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                SharedPreferences.Editor editor3 = sharedPreferences.edit();
                                editor3.putString("Folder_ID", folderID);
                                editor3.apply();
                            }
                            s = true;
                        }
                    }
                    // The create job gets the previous folderID, which may still be "".
                    if (!s) {
                        JobService.enqueueWork(mContext, mServiceResultReceiver, mDriveService, "BCC", folderID, "action.CREATE_FOLDER", "");
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG, "DriveServiceHelper:" + ex.toString());
            }
            // When a create job was just enqueued, this is still the previous id, possibly "",
            // because the new id is not known yet.
            return folderID;
        });
    }


    /**
     * Deletes the file, or moves it to the Drive trash when "settings_delete_action" is "1".
     * Returns false on any failure, including a missing file or an authorization error.
     */
    public boolean DeleteFileByID(String fileID) {
        boolean result = true;
        try {
            if (PreferenceManager.getDefaultSharedPreferences(mContext).getString("settings_delete_action", "0").equals("1"))
                mDriveService.files().update(fileID, new File().setTrashed(true)).execute();
            else
                mDriveService.files().delete(fileID).execute();
        } catch (Exception ex) {
            result = false;
            Log.e(TAG, ex.toString());
        }
        return result;
    }

    /**
     * The automatic deletion, on this helper's thread: with "settings_delete_interval" minutes
     * other than "0" (never), the files "settings_delete_action_whatToDelete" names ("0" images,
     * "1" videos, "2" all) created before that many minutes ago go through DeleteFileByID.
     */
    public void DeleteOldFiles() {
        mExecutor.execute(() -> {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                int minutes = Integer.parseInt(sharedPreferences.getString("settings_delete_interval", "0"));
                if (minutes == 0)
                    return;
                String whatToDelete = sharedPreferences.getString("settings_delete_action_whatToDelete", "0");
                String olderThan = "'" + java.time.Instant.now().minusSeconds(minutes * 60L) + "'";
                List<File> oldFiles = new ArrayList<>();
                if (!whatToDelete.equals("1"))
                    oldFiles.addAll(ListAllDriveImageFiles("'image/jpeg'", olderThan));
                if (!whatToDelete.equals("0"))
                    oldFiles.addAll(ListAllDriveImageFiles("'video/mp4'", olderThan));
                for (File file : oldFiles)
                    DeleteFileByID(file.getId());
            } catch (Exception ex) {
                Log.e(TAG, "DriveServiceHelper:" + ex.toString());
            }
        });
    }

    /**
     * Returns at most one file, the newest non-trashed JPEG. The search covers folderID when it is
     * set and all of Drive otherwise. Returns null on error.
     */
    public List<File> ListLastDriveImageFiles() {
        FileList result = null;
        try {
            String Query;
            // "" means the folder id is not known yet.
            if (folderID.equals(""))
                result = mDriveService.files().list().setPageSize(1)
                        .setSpaces("drive")
                        .setQ("mimeType='image/jpeg' and trashed = false")
                        .setOrderBy("createdTime desc")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(null)
                        .execute();
            else {
                Query = "mimeType='image/jpeg' and '" + folderID + "' in parents and trashed = false";
                result = mDriveService.files().list().setPageSize(1)
                        .setSpaces("drive")
                        .setQ(Query)
                        .setOrderBy("createdTime desc")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(null)
                        .execute();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        if (result != null)
            return result.getFiles();
        else
            return null;
    }

    /**
     * Same as above, but only names containing ContainString are considered.
     */
    public List<File> ListLastDriveImageFiles(String ContainString) {
        FileList result = null;
        try {
            if (folderID.equals("")) {
                String Query = "mimeType='image/jpeg' and trashed = false and name contains '" + ContainString + "'";
                result = mDriveService.files().list().setPageSize(1)
                        .setSpaces("drive")
                        .setQ(Query)
                        .setOrderBy("createdTime desc")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(null)
                        .execute();
            } else {
                String Query = "mimeType='image/jpeg' and trashed = false and '" + folderID + "' in parents and name contains '" + ContainString + "' ";
                result = mDriveService.files().list().setPageSize(1)
                        .setSpaces("drive")
                        .setQ(Query)
                        .setOrderBy("createdTime desc")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(null)
                        .execute();
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        if (result != null)
            return result.getFiles();
        else
            return null;
    }


    /**
     * MimeType and OlderThanString are inserted into the query as given, so each must carry its
     * own quotes, e.g. "'image/jpeg'". Results are fetched in pages of 20 until no page token
     * remains.
     */
    public List<File> ListAllDriveImageFiles(String MimeType, String OlderThanString) { // OlderThanString example "'1900-01-01T12:00:00'"
        FileList result = null;
        List<File> allFiles = new ArrayList<>();
        String pageToken = null;
        String Query = "mimeType=" + MimeType + " and trashed = false and createdTime < " + OlderThanString;
        do {
            try {
                if (!folderID.equals(""))
                    result = mDriveService.files().list().setPageSize(20)
                            .setSpaces("drive")
                            .setQ(Query + " and '" + folderID + "' in parents")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                else
                    result = mDriveService.files().list().setPageSize(20)
                            .setSpaces("drive")
                            .setQ(Query)
                            .setOrderBy("createdTime desc")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                // keep the files of every page, not only the last one
                if (result.getFiles() != null)
                    allFiles.addAll(result.getFiles());
                // A null token means the last page has been read and ends the loop.
                pageToken = result.getNextPageToken();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                // Paging stops at the first failure, keeping the pages already gathered.
                break;
            }
        } while (pageToken != null);

        // Null is returned only when the very first request failed; otherwise the list may be
        // partial.
        if (result != null)
            return allFiles;
        else
            return null;
    }


    /**
     * JobService's results: 123 tells of an upload, 124 of the "BCC" folder it created, whose id
     * is kept and persisted as GetFolderIdFromDrive keeps a found one. The notice goes to showData.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == 124) {
            folderID = resultData.getString("folderID");
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("Folder_ID", folderID).apply();
        }
        showData(resultData.getString("data"));
    }

    /**
     * Holds the elapsedRealtime of the last accepted message. Starting at 0 lets the first message
     * through unless the device booted less than 5 s ago.
     */
    public long mLastToastMeShort = 0;

    /**
     * Shows at most one toast per 5 seconds; messages inside that window are dropped, not queued.
     */
    public void showData(String txt) {
        if (txt != null) {
            if (!txt.equals("")) {
                if (SystemClock.elapsedRealtime() - mLastToastMeShort >= 5000) { // 5 seconds
                    // The window restarts even when on-screen messages are off, so a suppressed
                    // message still blocks the next 5 s.
                    mLastToastMeShort = SystemClock.elapsedRealtime();
                    try {
                        if (IsMessagesOnScreen) {
                            // Toasts must be created on the main looper, while callers may be on
                            // the background thread.
                            final Handler handler = new Handler(mContext.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On Android 7.1, ToastCompat catches the BadTokenException a
                                    // plain Toast can throw; the listener then logs the text.
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                        ToastCompat toast = ToastCompat.makeText(mContext, txt, Toast.LENGTH_SHORT);
                                        toast.setBadTokenListener(new ToastBadTokenHandler(txt));
                                        toast.show();
                                    } else
                                        Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.toString();
                    }
                }
            }
        }
    }
}
