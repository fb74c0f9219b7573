/*
 * Finds, moves, hides and prunes the app's captured videos and pictures across several Android
 * storage choices. The two find methods pick a source from the save location and API level: a
 * Storage Access Framework tree, the app's external files folder, or a MediaStore query. They then
 * merge in plain directory scans, drop repeats by file name and sort, with each entry built as a
 * SquareViewItem. DeleteOldestFile reuses the video finder and removes one file, either through
 * MediaStore or through the file system. The Move methods copy a file into a new MediaStore row,
 * delete the source only after the copy completes, and remove the row if the copy fails.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import android.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.IntentService.FileUtilAndroid11IntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public final class FileUtil
{

    /**
     * Hands the copy work to FileUtilAndroid11IntentService by starting it with an explicit
     * intent. It returns at once and does no copying itself.
     */
    public static void CopyDirectoryToMediaStoreUsingIntentService(Context contex)
    {
        Intent FileUtilAndroid11 = new Intent(contex,FileUtilAndroid11IntentService.class);
        contex.startService(FileUtilAndroid11);
    }

    /**
     * Deletes at most one video: the last entry of the mp4 list after sorting by SquareViewItem's
     * own ordering, and only once at least numOfFileToKeep videos are found. With numOfFileToKeep
     * 10, nine videos leave everything in place, while ten or more delete one. Exceptions,
     * including the one from a null list returned by the finder, are logged rather than thrown.
     */
    static public  void DeleteOldestFile(Context contex,int numOfFileToKeep)
    {
        try {
            ArrayList<SquareViewItem> list;
            Constants.FileSaveLocation curFileSaveLocation = Constants.FileSaveLocation.Regular;
            SharedPreferences SP = contex.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(contex), Context.MODE_PRIVATE);
            boolean OnSD = SP.getBoolean("checkBoxSaveOnExternal", false);
            boolean IsHidden = SP.getBoolean("checkBoxSaveOnHiddenInternal", false);
            boolean IsMediaStore = SP.getBoolean("checkBoxSaveOnExternalMediaStore", false);
            boolean IsMediaStorePublic = SP.getBoolean("checkBoxHideFromGallery", false);
            boolean forDeleteHiddenFiles = SP.getBoolean("checkBoxHideFromGallery", false);

            // Chooses the location in priority order: the MediaStore volume first, then removable
            // storage, then Downloads on Android 10 and up when checkBoxHideFromGallery is set. If
            // none applies, the location stays Regular.
            if (IsMediaStore)
                curFileSaveLocation = Constants.FileSaveLocation.ExternalMediaStore;
            else if (OnSD)
                curFileSaveLocation = Constants.FileSaveLocation.Removable;
            else if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q && IsMediaStorePublic)
                curFileSaveLocation  = Constants.FileSaveLocation.Download;
            // Only mp4 is listed. A single extension also lets the finder take its MediaStore
            // query path for Regular on Android 10 and up.
            list = findVideoFilesInDirectory(new String[]{"mp4"}, contex,curFileSaveLocation);

            if(list.size()<numOfFileToKeep)
                return;

            // Sorting here decides which item is last, and so which one gets deleted.
            Collections.sort(list);

            // Above Android 10, with checkBoxHideFromGallery unset, the row is deleted through
            // MediaStore by the item's id. Otherwise the file is deleted straight from its path.
            if(android.os.Build.VERSION.SDK_INT> Build.VERSION_CODES.Q && !IsMediaStorePublic) {

                Uri fileUri;

                try {
                    Uri collection;
                    // Starts from the primary volume's video collection, which stays in use if the
                    // volume lookup below fails.
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                    if (IsMediaStore) {
                        try {
                            Set<String> volumeNames;

                            // Takes the second name the set's iterator yields when there are two
                            // or more volumes, otherwise the only one. An empty set makes next()
                            // throw; that is logged and the primary collection is kept.
                            volumeNames = MediaStore.getExternalVolumeNames(contex);
                            Iterator<String> it = volumeNames.iterator();
                            String first = it.next();

                            if (it.hasNext())
                                first = it.next();

                            // The chosen volume's collection replaces the primary one only when
                            // the lookup finishes without throwing.
                            collection = MediaStore.Video.Media.getContentUri(first);

                        } catch (Exception e) {
                            Log.e("BccTAG", e.toString());
                        }

                    }

                    // Builds the row URI from the last item's MediaStore id. A delete that matches
                    // no row just returns 0 and does not reach the file fallback below.
                    fileUri = ContentUris.withAppendedId(collection, list.get(list.size() - 1).id);
                    ContentResolver cr = contex.getContentResolver();
                    cr.delete(fileUri, null, null);
                }catch (Exception ex)
                {
                    Log.e("BccTAG", ex.toString());
                    // Reached only when the MediaStore delete throws. It falls back to deleting
                    // the file at the item's absolute path.
                    try {
                        File file = new File(list.get(list.size() - 1).AbsolutePath);
                        if (file.exists()) {
                            file.delete();
                            file.getPath();
                        }
                    }catch (Exception ex2)
                    {
                        Log.e("BccTAG",  "FileUtil::"+ex2.toString());
                    }

                }
            }
            else {
                // On Android 10 and lower, or with checkBoxHideFromGallery set, the file is
                // removed by path. A file that no longer exists is left alone.
                File file = new File(list.get(list.size() - 1).AbsolutePath);
                if (file.exists()) {
                    file.delete();
                    file.getPath();
                }
            }


        }catch (Exception ex)
        {
            Log.e("BccTAG", "FileUtil::"+ex.toString());
        }

    }


    /**
     * Copies a jpeg into Pictures/BCCD through MediaStore and then deletes the source. If the copy
     * fails, the source stays and the new row is removed. Returns the new row, or null on failure.
     */
    public static Uri MoveImageFileToMediaStore(String path, ContentResolver resolver) {
       // Becomes true only after every byte is copied and both streams are closed. This flag alone
       // decides below whether the source or the new row is deleted, and what is returned.
       boolean IsFullDeleted = false;
        Uri newUri = null;
        File sourceFile = null;
        File previousFileToDelete = null;
        InputStream is1 = null;
        OutputStream os = null;
        try {

            // The title is the text between the last slash and the last dot, so
            // "/sdcard/BCC/shot_01.jpg" gives "shot_01". A path with no dot, or with its last dot
            // before the last slash, makes substring throw, and the method returns null.
            int ij = path.lastIndexOf(".");
            String fileName = path.substring(path.lastIndexOf("/") + 1, ij);

            sourceFile = new File(path);
            is1 = new FileInputStream(sourceFile);


            String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "BCCD";
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            // Only a .png ending gives image/png; every other ending is stored as image/jpeg.
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".png") ? "image/png" : "image/jpeg");
            // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. A lastModified of
            // 1,700,000,000,123 ms therefore becomes 1,700,000,000 and 1,700,000,000,123
            // respectively.
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, sourceFile.lastModified() / 1000L);
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, sourceFile.lastModified());
            // Places the row under Pictures/BCCD on the primary volume, the same folder that
            // findImageFilesInDirectory queries.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

            Uri uri= MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            // If insert returns null, newUri stays null, so the cleanup below has no row to
            // remove.
            newUri = resolver.insert(uri, contentValues);

            os = resolver.openOutputStream(newUri);


            // Copies in 1024-byte chunks until read returns -1. A 3000-byte file takes three
            // writes of 1024, 1024 and 952 bytes.
            byte[] bytesIn = new byte[1024];
            int read;
            while ((read = is1.read(bytesIn)) > 0) {
                os.write(bytesIn, 0, read);
            }

            is1.close();

            os.flush();
            os.close();
            IsFullDeleted = true;
        }catch (Exception ex)
        {
            Log.e("BccTAG", ex.toString());
            // Closes whichever streams were opened before the failure. Close errors are swallowed
            // so the cleanup below still runs.
            closeQuietly(is1);
            closeQuietly(os);
        }
        // Runs whether or not the copy succeeded. On success the source file is deleted; on
        // failure the inserted row is removed so no incomplete entry remains.
        try {
        if(IsFullDeleted)
        {
            previousFileToDelete = sourceFile;
            previousFileToDelete.delete();
        }

        if(!IsFullDeleted && newUri!=null)
        {
            resolver.delete(newUri,null,null);

        }
        }catch (Exception ex)
        {
            Log.e("BccTAG", ex.toString());
        }

        return IsFullDeleted ? newUri : null;
    }


    /**
     * Deletes whatever rows the given URI matches, then asks the media scanner to rescan filePath.
     * Returns true when at least one row was deleted.
     */
    public static boolean deleteImageCREntryForFilePathNoID2(Context context,Uri qImagesTableCursor, String filePath) {
        ContentResolver cr = context.getContentResolver();
        int count = cr.delete(qImagesTableCursor, null, null);
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);

        return count > 0;
    }
    /**
     * Moves a video into the primary volume's video collection under Movies/BCCD, the folder that
     * findVideoFilesInDirectory queries.
     */
    public static Uri MoveVideoFileToMediaStore(String path, ContentResolver resolver) {
        return MoveVideoFileToMediaStore(path, resolver, MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                Environment.DIRECTORY_MOVIES + File.separator + "BCCD");
    }

    /** The same into the given collection and folder (relativeLocation). */
    public static Uri MoveVideoFileToMediaStore(String path, ContentResolver resolver, Uri uri, String relativeLocation) {
        // Unlike the image move, the row carries IS_PENDING 1 while the bytes are copied and is
        // set to 0 only after the copy. A failure leaves the row pending until the cleanup below
        // deletes it.
        boolean IsFullDeleted = false;
        Uri newUri = null;
        File sourceFile = null;
        File previousFileToDelete = null;
        InputStream is1 = null;
        OutputStream os = null;
        try {

            // The title is taken as in MoveImageFileToMediaStore: "/sdcard/BCC/clip.mp4" gives
            // "clip". A path with no dot after its last slash makes the method return null.
            int ij = path.lastIndexOf(".");
            String fileName = path.substring(path.lastIndexOf("/") + 1, ij);

             sourceFile = new File(path);
            is1 = new FileInputStream(sourceFile);


            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            // Every file is labelled video/mp4, whatever its ending.
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, sourceFile.lastModified() / 1000L);
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, sourceFile.lastModified());
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            newUri = resolver.insert(uri, contentValues);

            os = resolver.openOutputStream(newUri);



            byte[] bytesIn = new byte[1024];
            int read;
            while ((read = is1.read(bytesIn)) > 0) {
                os.write(bytesIn, 0, read);
            }

            is1.close();

            os.close();

            // Clears the insert values so the update changes only IS_PENDING.
            contentValues.clear();
            contentValues.put(MediaStore.Video.Media.IS_PENDING,0);
            resolver.update(newUri, contentValues,null,null);
            // Reached only when the copy, both closes and the update all succeed without throwing.
            IsFullDeleted = true;

        }catch (Exception ex)
        {
            Log.e("BccTAG", ex.toString());
            closeQuietly(is1);
            closeQuietly(os);
        }
        try {
        if(IsFullDeleted)
        {
            previousFileToDelete = sourceFile;
            // Tries up to three deletes, each only if the previous one returned false: the path as
            // given, then its canonical form, then the bare file name through the application
            // context's private file store.
            boolean res = previousFileToDelete.delete();
            if(!res)
            {
                res = previousFileToDelete.getCanonicalFile().delete();
            }
            if(!res)
            {
                BVRApplication.context.deleteFile(sourceFile.getName());
            }
        }

        // On any failure the new row is removed and the source file is kept.
        if(!IsFullDeleted && newUri!=null)
        {
            resolver.delete(newUri,null,null);

        }

            sourceFile.getAbsolutePath();
        }catch (Exception ex)
        {
            Log.e("BccTAG", ex.toString());
        }

        return IsFullDeleted ? newUri : null;
    }


    /**
     * Keeps the first item for each FileName, drops later ones and preserves order. With a.mp4,
     * b.mp4, a.mp4 the result is the first a.mp4 followed by b.mp4. The inner loop scans the whole
     * result list for every input item, so the cost grows with the square of the list size.
     */
    public static ArrayList<SquareViewItem> GetDistincList(ArrayList<SquareViewItem> orignalList)
    {
        ArrayList<SquareViewItem> DestList = new ArrayList<>();

        for(SquareViewItem SquareViewItemS : orignalList)
        {
            boolean IsContain = false;

            for (SquareViewItem SquareViewItemT : DestList )
            {
                if(SquareViewItemT.FileName.equals(SquareViewItemS.FileName))
                {
                    IsContain = true;
                }
            }
            if(!IsContain)
                DestList.add(SquareViewItemS);

        }
        return DestList;
    }



    /**
     * Hides or shows the media in a Storage Access Framework tree by creating or deleting a
     * .nomedia file in its top folder, then requests a media scan.
     */
    public static void SetHiddenOnRemovableSD(FragmentActivity UIActivity, boolean IsHide, Uri treeUri)
    {
        try {
            if(IsHide) {

                DocumentFile pickedDir = DocumentFile.fromTreeUri(UIActivity.getApplicationContext(), treeUri);

                // An existing .nomedia means the folder is already hidden, so the method returns
                // without writing or scanning.
                DocumentFile newFile = pickedDir.findFile(".nomedia");
                if(newFile==null) {
                    newFile = pickedDir.createFile("thisis/awesome", ".nomedia");
                }else
                {
                    return;
                }


                // createFile returns null when the provider refuses; in that case nothing is
                // written or scanned.
                if(newFile==null)
                    return;

                // Create a new file and write into it

                try {

                    // Opens and closes the new document with zero bytes written, so it exists as
                    // an empty file.
                    OutputStream out = UIActivity.getApplicationContext().getContentResolver().openOutputStream(newFile.getUri());
                    out.write("".getBytes());
                    out.close();
                } catch (IOException e) {
                    Log.e("BccTAG", "FileUtil::Nomedia"+e.toString());
                }

                UIActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFile.getUri()));

            }else
            {

                DocumentFile pickedDir = DocumentFile.fromTreeUri(UIActivity.getApplicationContext(), treeUri);

                DocumentFile dc = pickedDir.findFile(".nomedia");

                // The .nomedia is deleted, and the whole tree URI sent for scanning, only when one
                // was found. Otherwise nothing happens.
                if (dc != null) {
                    dc.delete();
                    UIActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, treeUri));
                }

            }
        } catch (Exception ex) {
            Log.e("BccTAG", "FileUtil:"+ex.toString());
        }
    }

    /**
     * Does the same hide or show for a plain file-system folder. isChecked creates path/.nomedia
     * if it is missing; otherwise the file is deleted if present.
     */
    public static void SetHidden(Context nContext, String path, boolean isChecked,boolean scanFolder) {

        try {
            File noMediaFile = new File(path + "/.nomedia");
            if (isChecked) {
                if (!noMediaFile.exists()) {

                    try {
                        // A failed createNewFile is logged, and the scan step below still runs.
                        noMediaFile.createNewFile();
                    } catch (IOException ex) {
                        Log.e("BccTAG", ex.toString());
                    }
                }
            }
            else if (noMediaFile.exists())
            {
                try {
                    noMediaFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    e.toString();
                }
            }

            // The scan runs only when scanFolder is true and on Android 10 and up. Its completion
            // callback does nothing.
            if(scanFolder) {
                int curApiVersion = Build.VERSION.SDK_INT;

                if (curApiVersion >= Build.VERSION_CODES.Q) {
                    MediaScannerConnection.scanFile(nContext, new String[]{new File(path).toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            }
        }catch (Exception ex)
        {
            Log.e("BccTAG", ex.toString());
        }
    }


    /**
     * Builds the video list for one save location. Removable with a stored tree URI, and
     * InternalHidden, return straight from their own listing without the merge, repeat-name
     * removal or sort done at the end. On Android 10 and up, a MediaStore query runs for Regular
     * with exactly one extension, or for ExternalMediaStore, while
     * chkUseAndroid11MediaStoreRegular is on (it defaults to on). Every other case goes directly
     * to the directory scans. A failure inside a cursor row makes the whole method return null.
     */
    public static ArrayList findVideoFilesInDirectory(String[] extensionFileText, Context context, Constants.FileSaveLocation fileSaveLocation)
    {
        ArrayList<SquareViewItem> videoList = new ArrayList<>();

        SharedPreferences SP = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences SP2 = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        boolean useAndroid11MediaStore = SP2.getBoolean("chkUseAndroid11MediaStoreRegular",true);
        boolean IsMediaStorePublic = SP2.getBoolean("checkBoxHideFromGallery", false);

        Uri treeUri = null;
        String uriPath = "";

        if (fileSaveLocation == Constants.FileSaveLocation.Removable) {
            // UriDir holds the tree URI as a string; an empty string means none was chosen.
            uriPath = SP.getString("UriDir", "");
            if (!uriPath.equals(""))
                treeUri = Uri.parse(uriPath);

            // Without a tree URI, checkBoxSaveOnExternal is cleared and the method continues to
            // the directory scans below.
            if (treeUri != null) {
                try {
                    // Any failure while listing the tree yields an empty list rather than falling
                    // back to the directory scans.
                    return GetVideoSAFListForDirectory(context,treeUri);
                } catch (Exception E) {
                    return new ArrayList<>();
                }

            }
            //if we have did not select item(not permission when it was active and also not real path...so we are canceling!!!)
            SP2.edit().putBoolean("checkBoxSaveOnExternal", false).commit();
        }else if (fileSaveLocation== Constants.FileSaveLocation.InternalHidden)
        {
            // Lists only the top level of the app's own external files folder.
            return GetVideoListForDirectory(context.getExternalFilesDir(null).toString(), extensionFileText,fileSaveLocation);
        }else if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q && useAndroid11MediaStore && ((fileSaveLocation == Constants.FileSaveLocation.Regular && extensionFileText.length==1) || (fileSaveLocation == Constants.FileSaveLocation.ExternalMediaStore)))
        {
            // Matches rows whose _data path contains Movies/BCCD or Movies/$BCCD. Rows are
            // filtered again below to paths containing BCC.
            String selection = "_data like ? OR _data like ?";
            String[] pClause = {"%Movies/BCCD%", "%Movies/$BCCD%"};
            Uri collection;

            // ExternalMediaStore queries one chosen volume, while Regular queries VOLUME_EXTERNAL,
            // which spans all external volumes.
            if (fileSaveLocation== Constants.FileSaveLocation.ExternalMediaStore)
            {

                try {
                    Set<String> volumeNames = null;

                    volumeNames = MediaStore.getExternalVolumeNames(context);
                    Iterator<String> it = volumeNames.iterator();
                    String first = it.next();

                    if(it.hasNext())
                        first = it.next();

                    // On Android 11 and up with checkBoxHideFromGallery set, the chosen volume's
                    // Downloads collection is queried instead of its video collection, with the
                    // same Movies path filter.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R && IsMediaStorePublic)
                        collection = MediaStore.Downloads.getContentUri(first);
                    else
                        collection = MediaStore.Video.Media.getContentUri(first);

                } catch (Exception e) {
                    Log.e("BccTAG", e.toString());

                    // Any failure in the volume lookup, including an empty set, falls back to the
                    // primary volume's video collection.
                    collection= MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                }
            }
            else
                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);


        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.Images.Media.SIZE,MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATE_ADDED,MediaStore.MediaColumns.IS_TRASHED};

        // A null cursor or an empty result leaves the list empty and goes straight on to the
        // directory scans.
        Cursor cursorVideo = context.getContentResolver().query(collection, projection, selection, pClause, null);

        if (cursorVideo != null && cursorVideo.moveToFirst()) {
            int dateModifiedIdx = cursorVideo.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int nameIdx = cursorVideo.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            int imgIdIdx = cursorVideo.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int sizeIdx = cursorVideo.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            int isTrashIdx = cursorVideo.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_TRASHED);

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy");
            do {
                try {
                    long imgId = cursorVideo.getLong(imgIdIdx);
                    int ii = cursorVideo.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    String imgFile = cursorVideo.getString(ii);
                    // Skips trashed rows and rows whose path lacks BCC. The continue still moves
                    // the cursor on through the while condition.
                    if (cursorVideo.getInt(isTrashIdx) > 0 || !imgFile.contains("BCC"))
                        continue;

                    File file = new File(imgFile);
                    SquareViewItem item = new SquareViewItem();
                    item.AbsolutePath = imgFile;
                    // This MediaStore size string is replaced below by a size computed from the
                    // file on disk.
                    item.File_size = cursorVideo.getString(sizeIdx);
                    item.uri = ContentUris.withAppendedId(collection, imgId);
                    item.IsUri = true;
                    item.id = imgId;
                    item.FileName = cursorVideo.getString(nameIdx);
                    // LastModDate comes from DATE_ADDED, which is in seconds and converted to
                    // milliseconds. dateTime comes from the file's own modification time.
                    item.LastModDate = formatter.format(new java.util.Date(TimeUnit.SECONDS.toMillis(cursorVideo.getLong(dateModifiedIdx))));
                    item.dateTime = new Date(file.lastModified());
                    // Sizes above 1,024,000 bytes are shown in whole MB of 1,024,000 bytes,
                    // smaller ones in whole KB of 1024. For example, 5,000,000 bytes gives "4 MB"
                    // and 500,000 gives "488 KB".
                    if (file.length() > 1000 * 1024)
                        item.File_size = String.valueOf(file.length() / (1000 * 1024)) + " MB";
                    else
                        item.File_size = String.valueOf(file.length() / 1024) + " KB";


                    // A file that is missing or empty on disk has length 0 and is left out.
                    if (file.length() > 0)
                        videoList.add(item);
                } catch (Exception ex) {
                    // One bad row closes the cursor and returns null for the whole call, dropping
                    // the rows already collected.
                    Log.e("BccTAG", "FileUtils:" + ex.toString());
                    cursorVideo.close();
                    return null;
                }
            } while (cursorVideo.moveToNext());
        }
        if(cursorVideo!=null)
            cursorVideo.close();

            videoList.size();

        }

        // Whenever the method gets this far, three folders are scanned in this order: Movies/BCCD,
        // then BCC at the storage root, then Download/BCCD. All three paths are built from the
        // primary external storage directory.
        ArrayList<SquareViewItem> MovieList5 = FileUtil.GetVideoListForDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_MOVIES + File.separator+"BCCD", extensionFileText,fileSaveLocation);
       if(MovieList5.size()>0)
           videoList.addAll(MovieList5);


           MovieList5 = FileUtil.GetVideoListForDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + "BCC", extensionFileText, fileSaveLocation);
            if(MovieList5.size()>0)
                videoList.addAll(MovieList5);


            MovieList5 =  FileUtil.GetVideoListForDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "BCCD", extensionFileText, fileSaveLocation);

            if(MovieList5.size()>0)
                videoList.addAll(MovieList5);

            // MediaStore rows were added first, so they are the ones kept when a scanned file has
            // the same name. The survivors are then sorted by SquareViewItem's ordering.
            ArrayList<SquareViewItem> MovieList2 = FileUtil.GetDistincList(videoList);
            Collections.sort(MovieList2);

            return MovieList2;
    }

    /**
     * Builds the picture list much like findVideoFilesInDirectory, with three differences. A
     * stored tree URI is turned into a file-system path and listed directly. The MediaStore query
     * runs on Android 10 and up for Regular or ExternalMediaStore, whatever the extension count or
     * preference. Pictures/BCCD is read from disk only below Android 10. As in the video finder, a
     * failure inside a cursor row returns null.
     */
    public static ArrayList<SquareViewItem> findImageFilesInDirectory(String[] extensionFileText, Context context,Constants.FileSaveLocation curFileSaveLocation)
    {
        ArrayList<SquareViewItem> pictureList = new ArrayList<>();

        SharedPreferences SP = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences SP2 = context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);

        Uri treeUri = null;
        String uriPath = "";

        if(curFileSaveLocation == Constants.FileSaveLocation.Removable) {
            uriPath = SP.getString("UriDir", "");
            if (!uriPath.equals(""))
                treeUri = Uri.parse(uriPath);

                // Without a tree URI, checkBoxSaveOnExternal is cleared and only the shared-folder
                // scans below run.
                if (treeUri != null) {
                    try {
                        // If this throws, for example on a null path, the exception is swallowed
                        // and the shared-folder scans below run instead.
                        return GetImageListForDirectory(FileUtil.getDirectoryPathFromUri(context, treeUri), extensionFileText,curFileSaveLocation);
                    } catch (Exception E) {

                    }

                } else {
                    //if we have did not select item(not permission when it was active and also not real path...so we are canceling!!!)
                    SP2.edit().putBoolean("checkBoxSaveOnExternal", false).commit();
                }
        }else if (curFileSaveLocation== Constants.FileSaveLocation.InternalHidden)
        {
             return GetImageListForDirectory(context.getExternalFilesDir(null).toString(), extensionFileText,curFileSaveLocation);
        }else
        {
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q && ( (curFileSaveLocation == Constants.FileSaveLocation.Regular) || (curFileSaveLocation == Constants.FileSaveLocation.ExternalMediaStore)))
            {
                String selection = "_data like ? OR _data like ?";

                // Matches rows under Pictures/BCCD or Pictures/$BCCD. Rows are filtered again
                // below to paths containing BCC.
                String[] pClause = {"%Pictures/BCCD%", "%Pictures/$BCCD%"};
                Uri collection;

                // ExternalMediaStore queries the chosen volume, while Regular queries only the
                // primary volume, unlike the video finder, which spans all external volumes.
                if (curFileSaveLocation== Constants.FileSaveLocation.ExternalMediaStore)
                {

                    try {
                        Set<String> volumeNames = null;

                        volumeNames = MediaStore.getExternalVolumeNames(context);
                        Iterator<String> it = volumeNames.iterator();
                        String first = it.next();

                        // As in the video finder, the second volume name is taken when there are
                        // two or more.
                        if(it.hasNext())
                            first = it.next();
                        collection = MediaStore.Images.Media.getContentUri(first);
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                        collection= MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    }

                }
                else
                    collection= MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,MediaStore.Images.Media.SIZE,MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DATE_ADDED,MediaStore.MediaColumns.IS_TRASHED};

                Cursor cursorImage = context.getContentResolver().query(collection, projection, selection, pClause, null);

                if (cursorImage != null && cursorImage.moveToFirst()) {
                    int dateModifiedIdx = cursorImage.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
                    int nameIdx = cursorImage.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                    int imgIdIdx = cursorImage.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                    int sizeIdx = cursorImage.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                    int isTrashIdx = cursorImage.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_TRASHED);

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy");
                    do {
                        try {

                            long imgId = cursorImage.getLong(imgIdIdx);
                            int ii = cursorImage.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                            String imgFile = cursorImage.getString(ii);
                            // Trashed rows and paths without BCC are skipped, and sizes and dates
                            // are filled exactly as for videos.
                            if (cursorImage.getInt(isTrashIdx) > 0 || !imgFile.contains("BCC"))
                                continue;

                            File file = new File(imgFile);
                            SquareViewItem item = new SquareViewItem();
                            item.AbsolutePath = imgFile;
                            item.File_size = cursorImage.getString(sizeIdx);
                            item.uri = ContentUris.withAppendedId(collection, imgId);
                            item.IsUri = true;

                            item.id = imgId;
                            item.FileName = cursorImage.getString(nameIdx);
                            item.LastModDate = formatter.format(new java.util.Date(TimeUnit.SECONDS.toMillis(cursorImage.getLong(dateModifiedIdx))));
                            item.dateTime = new Date(file.lastModified());
                            if (file.length() > 1000 * 1024)
                                item.File_size = String.valueOf(file.length() / (1000 * 1024)) + " MB";
                            else
                                item.File_size = String.valueOf(file.length() / 1024) + " KB";


                            // Empty or missing files are left out, and a failing row returns null
                            // for the whole call.
                            if (file.length() > 0)
                                pictureList.add(item);
                        } catch (Exception ex) {
                            Log.e("BccTAG", "FileUtils:" + ex.toString());
                            cursorImage.close();
                            return null;
                        }
                    } while (cursorImage.moveToNext());
                }

                if(cursorImage!=null)
                    cursorImage.close();
                pictureList.size();

            }
        }




        // Below Android 10 no MediaStore query ran, so Pictures/BCCD is read from disk here
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ArrayList<SquareViewItem> MovieList5 = FileUtil.GetImageListForDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "BCCD", extensionFileText,curFileSaveLocation);
            if(MovieList5.size()>0)
                pictureList.addAll(MovieList5);
        }

        // Download/BCCD and BCC at the storage root are scanned on every API level.
        ArrayList<SquareViewItem> MovieList5 = FileUtil.GetImageListForDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "BCCD", extensionFileText,curFileSaveLocation);
        if(MovieList5.size()>0)
            pictureList.addAll(MovieList5);


        MovieList5 = FileUtil.GetImageListForDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + "BCC", extensionFileText,curFileSaveLocation);
        if(MovieList5.size()>0)
            pictureList.addAll(MovieList5);


        // Repeats by file name are dropped with the earliest kept, so MediaStore rows win over
        // disk entries of the same name. The list is then sorted.
        ArrayList<SquareViewItem> MovieList2 = FileUtil.GetDistincList(pictureList);
        Collections.sort(MovieList2);

        return MovieList2;
    }


    /**
     * Returns the provider's display name and adds an extension from the content's MIME type when
     * the name has none. "clip" with type video/mp4 becomes "clip.mp4". A missing name becomes
     * "temp_file.mp4", or "temp_file" when no extension is known.
     */
    public static  String getFileName(Context context,Uri uri)
    {
        String fileName = getFileNameFromCursor(context, uri);
        // If the file name is null, use a default name
        if (fileName == null) {
            String fileExtension = getFileExtension(context, uri);
            fileName = "temp_file" + (fileExtension != null ? "." + fileExtension : "");
        } else if (!fileName.contains(".")) {
            // If the file name does not contain an extension, use the default extension
            fileName = fileName + "." + getFileExtension(context, uri);
        }
        return fileName;
    }

    /**
     * Like getFileName but with different fallbacks: a missing name becomes "temp_file2" plus the
     * extension, and "clip" becomes "clip2.mp4". Names that already contain a dot come back
     * unchanged, so the result can equal getFileName's.
     */
    public static String getFileNameTemp2(Context context,Uri uri)
    {
        String fileName = getFileNameFromCursor(context, uri);
        // If the file name is null, use a default name
        if (fileName == null) {
            String fileExtension = getFileExtension(context, uri);
            fileName = "temp_file2" + (fileExtension != null ? "." + fileExtension : "");
        } else if (!fileName.contains(".")) {
            // If the file name does not contain an extension, use the default extension
            fileName = fileName + "2." + getFileExtension(context, uri);
        }
        return fileName;
    }

    /**
     * Queries only OpenableColumns.DISPLAY_NAME and reads the first row. Returns null for a null
     * cursor, no rows or a missing column. The finally block closes the cursor on every path.
     */
    public static  String getFileNameFromCursor(Context context,Uri uri) {
        Cursor returnCursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        try {
        if (returnCursor != null && returnCursor.moveToFirst()) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex != -1) {
                return returnCursor.getString(nameIndex);
            }
        }
        } finally {
            if (returnCursor != null)
                returnCursor.close();
        }
        return null;
    }

    /**
     * Closes c when it is not null and ignores any IOException; other runtime exceptions still
     * propagate.
     */
    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Maps the resolver's MIME type to an extension, for example video/mp4 to mp4. An unknown or
     * missing type gives null.
     */
    public static  String getFileExtension(Context contex,Uri uri) {
        String mimeType = contex.getContentResolver().getType(uri);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Lists the files directly inside path whose names end with a dot plus any given extension,
     * and marks each item by save location. Unlike the video listing, it keeps empty files and
     * names that start with a dot.
     */
    public static ArrayList<SquareViewItem> GetImageListForDirectory(String path, String[] extensionFileText,Constants.FileSaveLocation fileSaveLocation)
    {
        ArrayList<SquareViewItem> items = new ArrayList<>();


        FilenameFilter[] filters = new FilenameFilter[extensionFileText.length];

        int i = 0;
        for (final String ext : extensionFileText) {
            // Creates one filter per extension, so with {"jpg","png"} a name must end in .jpg or
            // .png.
            filters[i++] = new FilenameFilter() {

                public boolean accept(final File dir, final String name) {
                    return name.endsWith("." + ext);
                }
            };
        }

        // Depth 0 reads only the top level of path. A missing or unreadable folder gives an empty
        // list.
        Vector<File> vector = listFiles(new File(path), filters, 0);
        File[] finalFiles = (File[]) vector.toArray(new File[vector.size()]);
        for (File file : finalFiles) {
            try {

                SquareViewItem item = new SquareViewItem();
                item.AbsolutePath = file.getAbsolutePath();

                if (fileSaveLocation == Constants.FileSaveLocation.Removable)
                {
                    item.IsExternal = true;
                    item.IsUri = true;
                }
                if (fileSaveLocation == Constants.FileSaveLocation.InternalHidden)
                    item.IsInternalHidden = true;

                item.FileName = file.getName();

                // Formats the date as hour:minute, then day/month/year, using a US-locale
                // formatter created for each file.
                item.LastModDate = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date(file.lastModified()));
                item.dateTime = new Date(file.lastModified());

                if (file.length() > 1000 * 1024)
                    item.File_size = String.valueOf(file.length() / (1000 * 1024)) + " MB";
                else
                    item.File_size = String.valueOf(file.length()/1024) + " KB";

                items.add(item);
            } catch (Exception ex) {
                Log.e("BccTAG", "File import error"+ex.toString());
            }
        }
        Collections.sort(items);
        return items;
    }

    /**
     * Collects the entries of directory that the filters accept, adding an entry once for each
     * filter that accepts it, so overlapping filters produce repeats. recurse sets the depth: 0
     * stays at the top level, a positive value descends that many directory levels, and a negative
     * value descends into every entry. A null listing, as for a missing folder or a plain file,
     * gives an empty vector.
     */
    public static Vector<File> listFiles(File directory, FilenameFilter[] filter, int recurse) {

        // List of files / directories
        Vector<File> files = new Vector<File>();

        // Get files / directories in the directory
        File[] entries = directory.listFiles();

        // Go over entries
        if (entries != null) {

            for (File entry : entries) {

                for (FilenameFilter filt : filter) {
                    if (filt.accept(directory, entry.getName()))
                        files.add(entry);
                }

                // Recurse if we should
                if (recurse <= -1 || recurse > 0 && entry.isDirectory()) {

                    // Because && binds tighter than ||, a negative recurse descends even into
                    // plain files, whose null listing then adds nothing. A positive recurse
                    // descends only into directories, one level less each time.
                    files.addAll(listFiles(entry, filter, recurse - 1));
                }
            }
        }

        // Return collection of files
        return files;
    }


    /**
     * Lists the video files directly inside path for one save location, skipping empty files and
     * names that start with a dot. Any failure outside a single file, such as a null path, is
     * logged and returns whatever was collected so far.
     */
    public static ArrayList<SquareViewItem> GetVideoListForDirectory(String path, String[] extensionFileText, Constants.FileSaveLocation fileSaveLocation)
    {
        ArrayList<SquareViewItem> items = new ArrayList<>();

        boolean IsMediaStore = false;
        try {

        // IsMediaStoreQ is set on every item when the location is Regular or ExternalMediaStore
        // and the path contains BCCD, as with the Movies/BCCD and Download/BCCD scans.
        if(fileSaveLocation == Constants.FileSaveLocation.Regular || fileSaveLocation == Constants.FileSaveLocation.ExternalMediaStore) {
            if (path.contains("BCCD"))
                IsMediaStore = true;
        }


        FilenameFilter[] filters = new FilenameFilter[extensionFileText.length];

        boolean finalIsMediaStore = IsMediaStore;

        int i = 0;
        for (final String ext : extensionFileText) {
            filters[i++] = new FilenameFilter() {
                public boolean accept(final File dir, final String name) {
                    return (name.endsWith("." + ext)&&!name.startsWith("."));
                }
            };
        }

        Vector<File> vector = listFiles(new File(path), filters, 0);
        File[] finalFiles = (File[]) vector.toArray(new File[vector.size()]);
        for (File file : finalFiles) {
            try {
                    SquareViewItem item = new SquareViewItem();
                    item.AbsolutePath = file.getAbsolutePath();

                    if (fileSaveLocation == Constants.FileSaveLocation.Removable)
                    {
                        item.IsUri = true;
                        item.IsExternal = true;
                    }
                    item.IsMediaStoreQ = finalIsMediaStore;

                    if (fileSaveLocation == Constants.FileSaveLocation.InternalHidden)
                        item.IsInternalHidden = true;

                    item.FileName = file.getName();
                    item.LastModDate = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date(file.lastModified()));
                    item.dateTime = new Date(file.lastModified());

                    // A zero length, which also covers a file deleted since it was listed, drops
                    // the item.
                    if (file.length() > 0) {
                        if (file.length() > 1000 * 1024)
                            item.File_size = String.valueOf(file.length() / (1000 * 1024)) + " MB";
                        else
                            item.File_size = String.valueOf(file.length() / 1024) + " KB";
                        items.add(item);
                    }
            } catch (Exception ex) {
                Log.e("BccTAG", "FileUtil::"+"File import error" + ex.toString());
            }
        }
            Collections.sort(items);
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
        return items;
    }



    /**
     * Lists every direct child of the tree with no extension filter and marks each as a URI on
     * external storage. An entry of length 0 is still added but gets no size text here. Any
     * failure propagates to the caller; findVideoFilesInDirectory turns it into an empty list.
     */
    public static ArrayList GetVideoSAFListForDirectory(Context context, Uri uriPath) {
        DocumentFile[] tree;

        ArrayList<SquareViewItem> items = new ArrayList<>();
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uriPath);
        tree = documentFile.listFiles();
        for (int i = 0; i < tree.length; i++) {
            SquareViewItem item = new SquareViewItem();
            DocumentFile document = tree[i];
            item.uri = document.getUri();
            item.IsUri = true;
            item.IsExternal = true;
            item.IsMediaStoreQ = true;
            item.FileName =    document.getName();
            item.LastModDate = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(new Date(document.lastModified()));
            item.dateTime = new Date(document.lastModified());
            if (document.length() > 0) {
                if (document.length() > 1000 * 1024)
                    item.File_size = String.valueOf(document.length() / (1000 * 1024)) + " MB";
                else
                    item.File_size = String.valueOf(document.length() / 1024) + " KB";
            }
            items.add(item);
        }
       return items;
    }



    /**
     * Turns a file URI or a document tree URI into a file-system path. It splits the tree document
     * id at ':' into a volume part and a relative part. "primary:DCIM/BCC" gives the external
     * storage directory plus /DCIM/BCC, "raw:/storage/x" gives "/storage/x", and
     * "ABCD-1234:Movies" gives that volume's root plus /Movies. A null id gives null.
     */
    public static String getDirectoryPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String systemDir = DocumentsContract.getTreeDocumentId(uri);
        if (systemDir == null) {
            return null;
        }
        String[] fileSeparateds = systemDir.split(":");
        String fileType = fileSeparateds[0];
        // Only an id with exactly one ':' has a relative part. "primary:a:b" gets an empty one, so
        // only the storage root and a separator come back.
        String fileState = fileSeparateds.length == 2 ? fileSeparateds[1] : "";
        if ("raw".equalsIgnoreCase(fileType)) {
            return systemDir.substring(systemDir.indexOf(File.separator));
        }

        if ("primary".equalsIgnoreCase(fileType)) {
            return Environment.getExternalStorageDirectory() + File.separator + fileState;
        }

        StringBuilder pathBuilder = new StringBuilder();
        String[] fileStates = systemDir.split(":");
        // A bare volume id without ':' yields just that volume's root. When no matching root is
        // found the prefix is empty, so "ABCD-1234:Movies" would give "/Movies".
        if (fileStates.length == 1) {
            pathBuilder.append(getRemovableStorageRootPath(context, fileSeparateds[0]));
            return pathBuilder.toString();
        }
        pathBuilder.append(getRemovableStorageRootPath(context, fileSeparateds[0]))
                .append(File.separator)
                .append(fileStates[1]);
        return pathBuilder.toString();
    }


    /**
     * Finds the first app-specific external files folder whose path contains systemDir, and keeps
     * its path up to and including the segment equal to systemDir. For example,
     * "/storage/ABCD-1234/Android/data/app/files" with "ABCD-1234" gives "/storage/ABCD-1234".
     * Returns an empty string when no folder matches.
     */
    public static String getRemovableStorageRootPath(Context context, String systemDir) {
        StringBuilder pathBuilder = new StringBuilder();
        for (File file : ContextCompat.getExternalFilesDirs(context, null)) {
            if (file.getPath().contains(systemDir)) {
                // If systemDir appears only inside a longer segment, no segment matches, and the
                // whole path is rebuilt with a trailing separator.
                for (String pathFragment : file.getPath().split(File.separator)) {
                    if (pathFragment.equals(systemDir)) {
                        pathBuilder.append(systemDir);
                        break;
                    }
                    pathBuilder.append(pathFragment)
                            .append(File.separator);
                }
                break;
            }
        }
        return pathBuilder.toString();
    }


}
