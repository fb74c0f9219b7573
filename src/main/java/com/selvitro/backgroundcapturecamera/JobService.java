/*
 * Runs Google Drive upload and folder-creation jobs queued through a JobIntentService and reports
 * their outcomes through a ResultReceiver carried in each work intent. The static enqueueWork
 * stores the context, Drive client and target folder ID in static fields, copies the resize
 * settings from default shared preferences into intent extras, and queues the intent. Later,
 * onHandleWork reads those statics, maps the intent action to a branch code and runs that branch
 * on the work thread. Image uploads go through DriveServiceStaticHelper. Video branches either
 * upload directly or, when the resize divisor is not 1, first re-encode with Mp4Composer into the
 * external cache directory and upload from its completion callback. Cache copies and re-encoded
 * outputs are removed after a successful upload, and some are also removed on failure; notices use
 * result code 123 for uploads and 124 for a created folder.
 */
package com.selvitro.backgroundcapturecamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.selvitro.backgroundcapturecamera.Receivers.ServiceResultReceiver;
import com.selvitro.backgroundcapturecamera.utils.DriveServiceStaticHelper;
import com.selvitro.videoeditor.FillMode;
import com.selvitro.videoeditor.videoeditor.Mp4Composer;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;

public class JobService extends JobIntentService {

    /**
     * This is set again by every branch that sends results. The direct-path listener callbacks read
     * the field when they fire, not when the composer starts.
     */
    public ResultReceiver mResultReceiver;

    /**
     * Context from the most recent enqueueWork call. onHandleWork uses it for preferences,
     * metadata, the content resolver and the cache directory, so it relies on enqueueWork having
     * set it in this process first.
     */
    public static Context mContext;
    /**
     * Drive client from the most recent enqueueWork call. The upload branches null-check it and
     * skip the request when it is null, while folder creation calls it directly, so a null client
     * there ends in the logged exception.
     */
    public static Drive mDriveService;
    /**
     * Parent folder ID for every upload. Because it is static, a later enqueueWork call replaces
     * it for jobs still waiting in the queue.
     */
    public static String folderID;

    /**
     * Public no-argument constructor through which the system instantiates the service.
     */
    public JobService() {
    }

    /**
     * Stores the context, Drive client and folder ID in the static fields before queuing, since
     * the intent carries only the receiver, file name, action, camera label and resize settings.
     * The divisor comes from the string preference settings_drive_resize with default "1". A value
     * that does not parse as an integer leaves the divisor at 1, so "abc" behaves like "1" and
     * selects the direct upload paths. checkBoxBackupGoogleResizeImages, default true, is passed
     * through for the image file branch.
     */
    public static void enqueueWork(Context context, ServiceResultReceiver resultReceiver, Drive driveService, String fileName, String FolderIDtoUpload, String Action, String cameraLabel) {
        mContext = context;
        mDriveService = driveService;
        folderID = FolderIDtoUpload;

        Intent intent = new Intent(context, JobService.class);
        intent.putExtra("receiver", resultReceiver);
        Calendar.getInstance().getTimeInMillis();
        intent.putExtra("FileShortName", fileName);
        intent.setAction(Action);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String resizevalue = mPrefs.getString("settings_drive_resize", "1");
        boolean check = mPrefs.getBoolean("checkBoxBackupGoogleResizeImages", true);
        int resize = 1;
        try {
            resize = Integer.parseInt(resizevalue);
        } catch (Exception E) {
            E.toString();
        }

        intent.putExtra("GoogledriveResize", resize);
        intent.putExtra("GoogledriveImageResize", check);
        intent.putExtra("cameraLabel", cameraLabel);


        // Every call uses job ID 1000 for this service class, so all work lands in the one
        // JobIntentService queue and onHandleWork handles it one intent at a time.
        enqueueWork(context, JobService.class, 1000, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This is an instance field holding the name set before start(); listener callbacks use a copy
     * taken then.
     */
    public String fileNameTemp = "";

    /**
     * Handles one queued intent on the service's work thread. The first switch maps the action
     * string to a branch code, and the second switch runs that branch. An intent with no action,
     * or with an unlisted action, does nothing, and action.UPLOAD_DATA_OLDFILE maps to an empty
     * branch. Every non-empty branch first stores the receiver extra in mResultReceiver. An
     * exception thrown inside a branch, such as a NullPointerException from a missing receiver
     * when a notice is sent, is logged by the outer catch and ends the job.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onHandleWork(Intent intent) {
        if (intent.getAction() != null) {
            try {
                // Stays -1 for an unrecognised action, so no case of the second switch matches.
                int s = -1;

                // The notification flags are read from preferences when the work is handled, while
                // the resize settings were fixed into the intent when it was queued. A preference
                // change between the two moments therefore affects only the flags.
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The default of 1 matches the fallback in enqueueWork. Any other value is used as
                // the divisor for video width, height and bitrate.
                int resize = intent.getIntExtra("GoogledriveResize", 1);
                boolean CheckBoxToUploadImages = intent.getBooleanExtra("GoogledriveImageResize", true);
                String cameraLabel = intent.getStringExtra("cameraLabel");
                final boolean UploadImageNotification = mPrefs.getBoolean("chkNotificationAfterImageUpload", false);
                final boolean UploadVideoNotification = mPrefs.getBoolean("chkNotificationAfterVideoUpload", false);


                // The codes do not follow declaration order: UPLOAD_VIDEO maps to 3 and
                // UPLOAD_VIDEO_URI to 4, matching the case labels of the second switch.
                switch (intent.getAction()) {
                    case "action.UPLOAD_DATA":
                        s = 0;
                        break;
                    case "action.UPLOAD_DATA_OLDFILE":
                        s = 1;
                        break;
                    case "action.UPLOAD_DATA_URI":
                        s = 2;
                        break;
                    case "action.UPLOAD_VIDEO_URI":
                        s = 4;
                        break;
                    case "action.UPLOAD_VIDEO":
                        s = 3;
                        break;
                    case "action.CREATE_FOLDER":
                        s = 5;
                        break;
                }

                switch (s) {
                    case 0://case "action.UPLOAD_DATA":
                        mResultReceiver = intent.getParcelableExtra("receiver");
                        String fileNameData = intent.getStringExtra("FileShortName");

                        // The helper performs the upload and returns the text that is appended to
                        // the notice. CheckBoxToUploadImages is passed only in this branch.
                        String data = DriveServiceStaticHelper.DriveStaticUploadImageFile(
                                mContext,
                                mDriveService,
                                folderID,
                                fileNameData,
                                cameraLabel, CheckBoxToUploadImages);

                        if (UploadImageNotification) {
                            Bundle mBundle2 = new Bundle();
                            mBundle2.putString("data", "Uploaded:" + data);
                            mResultReceiver.send(123, mBundle2);
                        }

                        break;
                    // The action is recognised but does nothing, so the intent is consumed without
                    // any upload or notice.
                    case 1://case UPLOAD_DATA_OLDFILE:
                        break;

                    case 2://case "action.UPLOAD_DATA_URI":
                        mResultReceiver = intent.getParcelableExtra("receiver");
                        String fileName = intent.getStringExtra("FileShortName");

                        // Unlike the file branch, no result from the helper is used here, so the
                        // notice at code 123 carries a fixed text without a file name.
                        DriveServiceStaticHelper.DriveStaticUploadImageFileUri(
                                mContext,
                                mDriveService,
                                folderID,
                                fileName,
                                cameraLabel);

                        if (UploadImageNotification) {
                            Bundle mBundle0 = new Bundle();

                            mBundle0.putString("data", "Image Uploaded:");

                            mResultReceiver.send(123, mBundle0);
                        }
                        break;

                    case 3://"action.UPLOAD_VIDEO":
                        // Uploads a video given as a file path. With divisor 1 the file is
                        // uploaded unchanged and the blocking execute call finishes inside this
                        // branch. Otherwise the file is re-encoded to a smaller size and bitrate,
                        // and the upload happens only in the composer's completion callback.
                        mResultReceiver = intent.getParcelableExtra("receiver");
                        String fileNameVideo = intent.getStringExtra("FileShortName");

                        if (resize == 1) {
                            String fileNameVideo2 = "";
                            try {
                                // The Drive name is the text after the last slash. When there is
                                // no slash, lastIndexOf gives -1 and the whole string is kept:
                                // "clip.mp4" stays "clip.mp4" and "/a/b/clip.mp4" becomes
                                // "clip.mp4". The catch can only be reached when the extra is
                                // null.
                                fileNameVideo2 = fileNameVideo.substring(fileNameVideo.lastIndexOf("/") + 1);
                            } catch (Exception E) {
                                Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                fileNameVideo2 = fileNameVideo;
                            }
                            com.google.api.services.drive.model.File file3 = new com.google.api.services.drive.model.File();
                            file3.setName(fileNameVideo2);
                            String mimeType = "video/mp4";
                            file3.setParents(Collections.singletonList(folderID));
                            java.io.File file2 = new java.io.File(fileNameVideo);
                            if (file2.exists()) {
                                FileContent mediaContent = new FileContent(mimeType, file2);
                                boolean uploadFailed = false;
                                try {
                                    Drive.Files files = mDriveService != null ? mDriveService.files() : null;
                                    Drive.Files.Create createFile = files != null ? files.create(file3, mediaContent) : null;
                                    // Only id and parents are requested back, and the returned
                                    // metadata is not used. Success is judged solely by the
                                    // absence of an exception.
                                    com.google.api.services.drive.model.File file4 = createFile != null ? createFile.setFields("id, parents").execute() : null;
                                } catch (Exception E) {
                                    uploadFailed = true;
                                    Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                } finally {
                                    // The notice is sent even when the upload was skipped because
                                    // the Drive service was null, but not when it threw. It is not
                                    // sent when the file does not exist.
                                    if (UploadVideoNotification && !uploadFailed) {
                                        Bundle mBundleVideo = new Bundle();
                                        mBundleVideo.putString("data", "Uploaded:" + fileNameVideo);
                                        mResultReceiver.send(123, mBundleVideo);
                                    }
                                }
                            }

                        } else {
                            // The divisor scales width, height and bitrate together. For example,
                            // an unrotated 1920x1080 source with divisor 2 gives 960 and 540;
                            // after the swap the composer gets size(960, 540) and half the source
                            // bitrate, using integer division.
                            int bitrate2;
                            int p2 = 640;
                            int v2 = 360;
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                retriever.setDataSource(mContext, Uri.parse(fileNameVideo));
                                v2 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) / resize;
                                p2 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) / resize;
                                // An unrotated source swaps so p2 holds the width and v2 the height.
                                String rotation2 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                // A missing rotation counts as unrotated. A rotation of 90 or 270
                                // skips the swap, so a 1920x1080 source rotated 90 with divisor 2
                                // keeps p2 at 540 and v2 at 960 and gets size(540, 960).
                                if (rotation2 == null || Integer.parseInt(rotation2) % 180 == 0) {
                                    int w2 = v2;
                                    v2 = p2;
                                    p2 = w2;
                                }
                                bitrate2 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / resize;
                            } catch (Exception E) {
                                bitrate2 = 10000000;
                                Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                            } finally {
                                // Released in finally so the retriever is freed whether or not the
                                // metadata reads succeeded.
                                retriever.release();
                            }
                            // Copied into final locals because the anonymous listener can only
                            // capture effectively final values, and v2 and p2 are reassigned
                            // above.
                            final int v = v2, p = p2;
                            Uri uri = Uri.parse(fileNameVideo);
                            // The cache file name comes from FileUtil.getFileName applied to the
                            // path parsed as a Uri. tempVideo itself is captured by the listener,
                            // so the callbacks never reread fileNameTemp.
                            fileNameTemp = FileUtil.getFileName(mContext, uri);
                            final java.io.File tempVideo = new java.io.File(mContext.getExternalCacheDir(), fileNameTemp);

                            // Reads the original path and writes the re-encoded video to the cache
                            // file. The original file is never deleted by this branch.
                            final Mp4Composer c = new Mp4Composer(fileNameVideo, tempVideo.getPath());
                            // the output size is in display orientation, so a rotated source takes its height first
                            c .bitrate(bitrate2)
                              .size(p, v)
                              .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                              .mute(false)
                              .flipHorizontal(false)
                              .flipVertical(false)
                              .listener(new Mp4Composer.Listener() {
                                  @Override
                                  public void onProgress(double progress) {
                                  }

                                  @Override
                                  public void onCompleted() {
                                      // Uploads the composer output under the original path's last
                                      // segment rather than the cache name, so the Drive file
                                      // keeps the source file's name.
                                      Log.i("BVRUltimateTAG", "onCompleted()");
                                      java.io.File f = tempVideo;
                                      Log.i("BVRUltimateTAG", "SAVED VIDEO PATH: " + f.getPath());
                                      // If the output file is missing, nothing is uploaded,
                                      // deleted or notified.
                                      if (f.exists()) {
                                          com.google.api.services.drive.model.File fileMetadata3 = new com.google.api.services.drive.model.File();

                                          String fileNameVideo2 = "";
                                          try {
                                              fileNameVideo2 = fileNameVideo.substring(fileNameVideo.lastIndexOf("/") + 1);
                                          } catch (Exception E) {
                                              Log.e("BVRUltimateTAG", E.toString());
                                              fileNameVideo2 = "Temp.mp4";
                                          }

                                          String mimeType = "video/mp4";
                                          FileContent mediaContent = new FileContent(mimeType, f);
                                          fileMetadata3.setParents(Collections.singletonList(folderID));
                                          fileMetadata3.setName(fileNameVideo2);
                                          boolean uploadFailed = false;
                                          try {
                                              Drive.Files files = mDriveService != null ? mDriveService.files() : null;
                                              Drive.Files.Create createFile = files != null ? files.create(fileMetadata3, mediaContent) : null;
                                              com.google.api.services.drive.model.File file2 = createFile != null ? createFile.setFields("id, parents").execute() : null;
                                          } catch (Exception E) {
                                              uploadFailed = true;
                                              Log.e("BVRUltimateTAG", E.toString());
                                          }
                                          try {
                                              // The temp file is deleted only after a successful
                                              // upload, so a failed upload keeps the local copy of
                                              // the re-encoded video.
                                              if (!uploadFailed)
                                                  f.delete();
                                          } catch (Exception E) {
                                              Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                          } finally {
                                              if (UploadVideoNotification && !uploadFailed) {
                                                  Bundle mBundleVideo = new Bundle();
                                                  mBundleVideo.putString("data", "Uploaded:" + fileNameVideo2);
                                                  mResultReceiver.send(123, mBundleVideo);
                                              }
                                          }
                                      }

                                  }

                                  // Cancellation cleans nothing up, so any output already written
                                  // stays in the cache directory.
                                  @Override
                                  public void onCanceled() {

                                  }

                                  // Removes only the partial output. A delete failure is logged
                                  // and the callback simply ends.
                                  @Override
                                  public void onFailed(Exception exception) {
                                      Log.e("BVRUltimateTAG", "onFailed(): " + exception);
                                      java.io.File f = tempVideo;
                                      try {
                                          if (f.exists())
                                              f.delete();
                                      } catch (Exception E) {
                                          Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                      }
                                  }
                              })
                              .start();
                        }
                        break;


                    // Handles a video given as a content Uri string. The content is first copied
                    // through the content resolver into the external cache directory under the
                    // name from FileUtil.getFileName. That copy is then either uploaded as is or
                    // re-encoded with the same rules as the file branch.
                    case 4://"action.UPLOAD_VIDEO_URI":
                        mResultReceiver = intent.getParcelableExtra("receiver");
                        String fileNameVideo3 = intent.getStringExtra("FileShortName");

                        com.google.api.services.drive.model.File file6 = new com.google.api.services.drive.model.File();
                        String fileNameVideo1 = "";
                        try {
                            fileNameVideo1 = fileNameVideo3.substring(fileNameVideo3.lastIndexOf("/") + 1);
                        } catch (Exception E) {
                            Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                        }
                        file6.setParents(Collections.singletonList(folderID));

                        try {
                            Uri uri = Uri.parse(fileNameVideo3);
                            fileNameTemp = FileUtil.getFileName(mContext, uri);
                            java.io.File newFile = new java.io.File(mContext.getExternalCacheDir(), fileNameTemp);
                            // createNewFile leaves an existing file of that name in place, and the
                            // FileOutputStream below truncates it, so a leftover copy from an
                            // earlier job is overwritten.
                            newFile.createNewFile();
                            // The Drive name is the resolved cache name, not the last segment of
                            // the Uri string as in the file branch.
                            file6.setName(fileNameTemp);

                            OutputStream out = new FileOutputStream(newFile);
                            InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(fileNameVideo3));
                            byte[] buf = new byte[2048];
                            int len;
                            try {
                                // The copy uses 2048-byte chunks until read returns -1. An
                                // IOException during the copy removes the partial copy and leaves
                                // the branch.
                                while ((len = in.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                                out.flush();
                            } catch (IOException e) {
                                newFile.delete();
                                throw e;
                            } finally {
                                out.close();
                                in.close();
                            }

                            if (newFile.exists()) {
                                FileContent mediaContent = null;

                                // With divisor 1, the cache copy is uploaded rather than the
                                // content itself. Only the copy is ever deleted, and the source
                                // behind the Uri is left untouched.
                                if (resize == 1) {
                                    mediaContent = new FileContent("video/mp4", newFile);
                                    boolean uploadFailed = false;
                                    try {
                                        Drive.Files files = mDriveService != null ? mDriveService.files() : null;
                                        Drive.Files.Create createFile = files != null ? files.create(file6, mediaContent) : null;
                                        com.google.api.services.drive.model.File file4 = createFile != null ? createFile.setFields("id, parents").execute() : null;
                                    } catch (Exception E) {
                                        uploadFailed = true;
                                        Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                    } finally {
                                        try {
                                            if (!uploadFailed)
                                                newFile.delete();
                                        } catch (Exception E) {
                                            Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                        } finally {
                                            // This notice is sent only when the upload did not
                                            // throw, whether or not the delete succeeded, and it
                                            // ignores chkNotificationAfterVideoUpload, unlike the
                                            // other video branches.
                                            if (!uploadFailed) {
                                                Bundle mBundleVideo = new Bundle();
                                                mBundleVideo.putString("data", "Uploaded:" + fileNameTemp);
                                                mResultReceiver.send(123, mBundleVideo);
                                            }
                                        }
                                    }
                                } else {

                                    int bitrate3;
                                    int p3 = 640;
                                    int v3 = 360;
                                    // Metadata is read from the cache copy rather than the content
                                    // Uri. It uses the same scaling, rotation swap and 10,000,000
                                    // bit/s fallback as the file branch.
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        retriever.setDataSource(mContext, Uri.parse(newFile.getAbsolutePath()));
                                        v3 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) / resize;
                                        p3 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) / resize;
                                        // An unrotated source swaps so p3 holds the width and v3 the height.
                                        String rotation3 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                        if (rotation3 == null || Integer.parseInt(rotation3) % 180 == 0) {
                                            int w3 = v3;
                                            v3 = p3;
                                            p3 = w3;
                                        }
                                        bitrate3 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / resize;
                                    } catch (Exception E) {
                                        bitrate3 = 10000000;
                                        Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                    } finally {
                                        retriever.release();
                                    }
                                    // These final copies let the listener capture the values.
                                    // copyName and receiver fix the Drive name and the notice
                                    // target at this point, before start is called.
                                    final int v = v3, p = p3, bitrate = bitrate3;
                                    final String copyName = fileNameTemp;
                                    final ResultReceiver receiver = mResultReceiver;
                                    // The cache name is parsed as a Uri and passed to
                                    // FileUtil.getFileNameTemp2 to name the composer output. That
                                    // output sits in the same cache directory as the copy being
                                    // read, so the two names have to differ.
                                    uri = Uri.parse(fileNameTemp);
                                    String fileNameTemp2 = FileUtil.getFileNameTemp2(mContext, uri);
                                    final java.io.File tempVideo = new java.io.File(mContext.getExternalCacheDir(), fileNameTemp2);

                                    // The input is the cache copy and the output is the second
                                    // cache file, so no file outside the cache directory is
                                    // written.
                                    final Mp4Composer c = new Mp4Composer(newFile.getAbsolutePath(), tempVideo.getPath());
                                    // the output size is in display orientation, so a rotated source takes its height first
                                    c     .bitrate(bitrate)
                                            .size(p, v)
                                            .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                                            .mute(false)
                                            .flipHorizontal(false)
                                            .flipVertical(false)
                                            .listener(new Mp4Composer.Listener() {
                                                @Override
                                                public void onProgress(double progress) {
                                                }
                                                @Override
                                                public void onCompleted() {
                                                    Log.i("BVRUltimateTAG", "onCompleted()");
                                                    // f is the cache copy that served as composer input,
                                                    // and f2 is the re-encoded output. Only f2 is
                                                    // uploaded.
                                                    java.io.File f = newFile;
                                                    Log.i("BVRUltimateTAG", "SAVED VIDEO PATH: " + f.getPath());
                                                    java.io.File f2 = tempVideo;
                                                    if (f2.exists()) {
                                                        com.google.api.services.drive.model.File fileMetadata4 = new com.google.api.services.drive.model.File();

                                                        String fileNameVideo2;
                                                        try {
                                                            // The Drive file takes the cache copy's name
                                                            // captured before start, which is the same name the
                                                            // divisor-1 path would have used.
                                                            fileNameVideo2 = copyName;
                                                        } catch (Exception E) {
                                                            Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                                            fileNameVideo2 = "Temp2.mp4";
                                                        }

                                                        String mimeType = "video/mp4";
                                                        FileContent mediaContent = new FileContent(mimeType, f2);
                                                        fileMetadata4.setParents(Collections.singletonList(folderID));
                                                        fileMetadata4.setName(fileNameVideo2);
                                                        boolean uploadFailed = false;
                                                        try {
                                                            Drive.Files files = mDriveService != null ? mDriveService.files() : null;
                                                            Drive.Files.Create createFile = files != null ? files.create(fileMetadata4, mediaContent) : null;
                                                            com.google.api.services.drive.model.File file2 = createFile != null ? createFile.setFields("id, parents").execute() : null;
                                                        } catch (Exception E) {
                                                            uploadFailed = true;
                                                            Log.e("BVRUltimateTAG", E.toString());
                                                        }
                                                        // The cached copy is deleted first and, after a
                                                        // successful upload, the composer output second; each
                                                        // step runs even if the one before it throws.
                                                        try {
                                                            if (f.exists())
                                                                f.delete();
                                                        } catch (Exception E) {
                                                            Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                                        } finally {
                                                            try {
                                                                if (!uploadFailed && f2.exists())
                                                                    f2.delete();
                                                            } catch (Exception E) {
                                                                Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                                            } finally {
                                                                // The notice text names the getFileNameTemp2 file,
                                                                // while the Drive file carries copyName. The notice
                                                                // goes to the receiver captured before start, not to
                                                                // the current field value.
                                                                if (UploadVideoNotification && !uploadFailed) {
                                                                    Bundle mBundleVideo = new Bundle();
                                                                    mBundleVideo.putString("data", "Uploaded:" + fileNameTemp2);
                                                                    receiver.send(123, mBundleVideo);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Cancellation deletes nothing, so both the cache
                                                // copy and any partial output remain.
                                                @Override
                                                public void onCanceled() {

                                                }
                                                // Removes both the cache copy and any partial
                                                // output. The second delete runs even if the first
                                                // one throws.
                                                @Override
                                                public void onFailed(Exception exception) {
                                                    Log.e("BVRUltimateTAG", "onFailed(): " + exception);
                                                    java.io.File f = newFile;
                                                    java.io.File f2 = tempVideo;
                                                    try {
                                                        if (f.exists())
                                                            f.delete();
                                                    } catch (Exception E) {
                                                        Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                                    } finally {
                                                        try {
                                                            if (f2.exists())
                                                                f2.delete();
                                                        } catch (Exception E) {
                                                            Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                                                        }
                                                    }
                                                }
                                            })
                                            .start();
                                }
                            }
                        } catch (Exception E) {
                            E.printStackTrace();
                        }

                        break;


                    case 5://"action.CREATE_FOLDER":
                        // Creates a folder named BCC with no parent set, which Drive places in the
                        // root, and reports its ID back under result code 124.
                        mResultReceiver = intent.getParcelableExtra("receiver");

                        com.google.api.services.drive.model.File fileMetadataFolder = new com.google.api.services.drive.model.File();
                        fileMetadataFolder.setName("BCC");
                        fileMetadataFolder.setMimeType("application/vnd.google-apps.folder");
                        com.google.api.services.drive.model.File file5 = null;
                        String folderID2 = "";
                        try {
                            // Unlike the upload branches, the client is used without a null check,
                            // so a null client throws here and the error is logged.
                            Drive.Files files = mDriveService.files();
                            Drive.Files.Create createFile = (files != null ? files.create(fileMetadataFolder) : null);
                            file5 = (createFile != null ? createFile.setFields("id").execute() : null);
                            // A null result from the guarded calls also throws, at getId, so any
                            // failure in this block leaves folderID2 at its initial value.
                            folderID2 = file5.getId();
                        } catch (Exception E) {
                            Log.e("BVRUltimateTAG", "JobService:" + E.toString());
                        }

                        System.out.println("Folder ID: " + folderID2);
                        // The bundle is sent with the same message text whether or not the folder
                        // was created. The folderID value is the only thing that differs between
                        // success and failure.
                        Bundle mBundle4 = new Bundle();
                        mBundle4.putString("data", "Drive folder created");
                        mBundle4.putString("folderID", folderID2);
                        mResultReceiver.send(124, mBundle4);

                        break;
                }

            } catch (Exception E) {
                // Catches anything thrown synchronously by a branch, for example a missing
                // receiver extra when a notice is sent. The exception is logged and the job ends
                // without further work.
                Log.e("BVRUltimateTAG", "JobService:" + E.toString());
            }
        }
    }

}
