/*
 * Positive-button handler of the delete confirmation dialog. It deletes the item at itemPosition
 * by one of three routes. When "checkBoxSaveOnExternal" is set, it looks the file up by name
 * inside the tree uri stored under "UriDir". Plain files are deleted directly. MediaStore or uri
 * items go through FileUtil. On success it shows a message, adjusts adapter.mPosition and asks the
 * hosting SpaceVideoActivity, reached by casting adapter.onClickListener, to reload the gallery at
 * that position. Last, it dismisses the dialog if it is still showing and the activity is not
 * finishing.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.FileUtil;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.SquareViewItem;

import java.io.File;

public final class SpaceVideoGalleryAdapter$10 implements DialogInterface.OnClickListener {
    public final SpaceVideoGalleryAdapter adapter;
    /**
     * Receives the item's AbsolutePath from the delete button handler and is used only in the
     * success message.
     */
    public final String fileName;
    public final int itemPosition;
    public final Context context;
    /**
     * The item's FileName, which the external branch matches against child names in the tree
     * folder.
     */
    public final String shortFileName;

    public SpaceVideoGalleryAdapter$10(int itemPosition, Activity context, SpaceVideoGalleryAdapter adapter, String fileName,
            String shortFileName) {
        this.adapter = adapter;
        this.fileName = fileName;
        this.itemPosition = itemPosition;
        this.context = context;
        this.shortFileName = shortFileName;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        try {
            // Read at click time, so itemPosition must still index the item the dialog was opened
            // for.
            SquareViewItem itemView = adapter.mFiles.get(itemPosition);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean IsExternal = prefs.getBoolean("checkBoxSaveOnExternal", false);
            prefs.getBoolean("checkBoxSaveOnHiddenInternal", false);
            // deleted starts true, so the MediaStore/uri branch counts as success unless it
            // throws; reloaded marks that the external branch has already reloaded, so the shared
            // reload below is skipped.
            boolean deleted = true;
            boolean reloaded = false;
            if (IsExternal) {
                String s2 = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("UriDir", "");
                // An empty "UriDir" gives a null tree uri; any exception from the lookups on this
                // path is caught by the outer handler, which shows the deletion error.
                Uri destTreeUri = s2.equals("") ? null : Uri.parse(s2);
                DocumentFile srcDocument = DocumentFile.fromTreeUri(context, destTreeUri);
                // Matching is by display name, so shortFileName must be the name exactly as stored
                // in the tree.
                DocumentFile document = srcDocument.findFile(shortFileName);
                if (document.isFile()) {
                    boolean bb = document.delete();
                    if (bb) {
                        // Steps back one page before reloading, e.g. mPosition 3 becomes 2; at 0
                        // it stays 0.
                        if (adapter.mPosition > 0)
                            adapter.mPosition = adapter.mPosition - 1;
                        if (adapter.onClickListener != null) {
                            int mPosition = adapter.mPosition;
                            // The listener must be a SpaceVideoActivity$1, since the cast is the
                            // only way to reach the activity here.
                            SpaceVideoActivity activity = ((SpaceVideoActivity$1) adapter.onClickListener).activity;
                            activity.position = mPosition;
                            activity.ReloadSpaceVideoGallery(mPosition);
                        }
                        reloaded = true;
                    } else {
                        SpaceVideoGalleryAdapter.showMessage(adapter,
                                context.getResources().getString(R.string.gallery_adapter_deletion_failed));
                        deleted = false;
                    }
                } else {
                    SpaceVideoGalleryAdapter.showMessage(adapter,
                            context.getResources().getString(R.string.gallery_adapter_deletion_failed));
                    deleted = false;
                }
            } else if (!itemView.IsMediaStoreQ && !itemView.IsUri) {
                // Plain files that are neither MediaStore items nor uris are deleted directly; a
                // failed delete is reported.
                File file = new File(itemView.AbsolutePath);
                deleted = file.delete();
                if (!deleted)
                    SpaceVideoGalleryAdapter.showMessage(adapter,
                            context.getResources().getString(R.string.gallery_adapter_deletion_failed));
            } else {
                try {
                    File fx = new File(itemView.AbsolutePath);
                    // Both branches build the FileProvider uri, and getUriForFile throws when the
                    // path lies outside the provider's configured roots; the catch then reports
                    // the failure and clears deleted.
                    Uri p = FileProvider.getUriForFile(context, "com.selvitro.backgroundcapturecamera.provider", fx);
                    if (itemView.IsUri) {
                        // Uri items pass their stored uri, while others pass the FileProvider uri;
                        // both also pass the absolute path.
                        FileUtil.deleteImageCREntryForFilePathNoID2(context, itemView.uri, itemView.AbsolutePath);
                    } else {
                        FileUtil.deleteImageCREntryForFilePathNoID2(context, p, itemView.AbsolutePath);
                    }
                } catch (Exception e) {
                    Log.e(adapter.TAG, e.toString());
                    deleted = false;
                    SpaceVideoGalleryAdapter.showMessage(adapter,
                            context.getResources().getString(R.string.error_deletion_file));
                }
            }
            // fileName holds the full path here, so the message shows the whole path.
            if (deleted)
                SpaceVideoGalleryAdapter.showMessage(adapter, "Background Camera - " + fileName + " deleted");
            // Steps back only when mPosition equals the list size, e.g. size 5 with mPosition 5
            // becomes 4, so the reload index stays inside the list.
            if (deleted && !reloaded && adapter.mPosition == adapter.mFiles.size()) {
                if (adapter.mPosition > 0) adapter.mPosition--;
            }
            // Reload for the plain-file and MediaStore/uri branches; the external branch has
            // already reloaded.
            if (deleted && !reloaded && adapter.onClickListener != null) {
                int mPosition = adapter.mPosition;
                SpaceVideoActivity activity = ((SpaceVideoActivity$1) adapter.onClickListener).activity;
                activity.position = mPosition;
                activity.ReloadSpaceVideoGallery(mPosition);
            }
        } catch (Exception ee) {
            SpaceVideoGalleryAdapter.showMessage(adapter,
                    context.getResources().getString(R.string.error_deletion_file));
            ee.toString();
        }

        try {
            // Dismisses only a dialog that is still showing on a live activity; the cast holds
            // because the constructor only accepts an Activity.
            if (context != null && arg0 != null && ((Dialog) arg0).isShowing() && !((Activity) context).isFinishing()) {
                arg0.dismiss();
            }
        } catch (Exception e) {
            Log.e(adapter.TAG, e.toString());
        }
    }
}
