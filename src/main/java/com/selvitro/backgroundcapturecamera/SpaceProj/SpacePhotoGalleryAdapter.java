/*
 * A ViewPager adapter that shows each SquareViewItem as a full-screen zoomable page with share,
 * info and delete buttons, loading the image with Picasso when IsHuawei is set and with Glide
 * otherwise. instantiateItem inflates the page, starts the image load, adds the page to the
 * container and wires the three buttons to the list entry at that page's position. Deleting takes
 * one of four routes: a MediaStore trash or delete request, a tree DocumentFile, a ContentResolver
 * delete, or a plain File delete. Outcomes go back to the host through OnClickListener, so the
 * host must register one to see them. The fields mPosition and IsTextHide are shared by every page
 * rather than kept per page.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.SquareViewItem;
import com.selvitro.backgroundcapturecamera.photoview.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SpacePhotoGalleryAdapter extends PagerAdapter {

    /**
     * Used by instantiateItem to inflate each page; the four-argument constructor fills it from
     * the activity, and with the empty constructor the host must set it before the first page is
     * built.
     */
    public LayoutInflater mLayoutInflater;
    /**
     * One flag for the whole adapter, read and flipped by every page's info button, so a tap on
     * one page decides what the next tap on any other page does.
     */
    public boolean IsTextHide;
    /**
     * The backing list, read by page index; getCount returns its size, and this class never
     * removes entries, so after a delete the listener has to update the list and the pager.
     */
    public List<SquareViewItem> mFiles;
    public Activity mContext;
    /**
     * The constructor's starting index; each successful delete lowers it by one (never below 0)
     * and passes it to onClickDelete, independent of the page that was deleted.
     */
    public int mPosition;
    /**
     * When true, images load through Picasso; when false, through Glide with Picasso as a
     * fallback.
     */
    public boolean IsHuawei;
    /** The activity sets the fields (files, context, inflater, flags) right after construction. */
    public SpacePhotoGalleryAdapter() {
    }

    /**
     * Takes the inflater from the activity's system services, so context must not be null here.
     */
    public SpacePhotoGalleryAdapter(Activity context, List<SquareViewItem> files, int position, boolean isHuaweiDevice) {
        mFiles = files;
        mContext = context;
        mPosition = position;
        IsHuawei = isHuaweiDevice;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Receives the index to show after a delete and any user message; every call to it is
     * null-checked, so with no listener set, deletes and toasts just happen silently.
     */
    public OnClickListener onClickListener;
    public interface OnClickListener {
        /**
         * Called only after a delete this adapter performs itself succeeds, with the lowered
         * mPosition.
         */
        void onClickDelete(int position);

        /**
         * Carries user-facing text such as deletion failed, deleted or canceled; the host decides
         * how to show it.
         */
        void SendToast(String message);
    }
    public void setOnClickListener(OnClickListener listener){

        this.onClickListener = listener;
    }
    /**
     * Calls size() on mFiles, so the list must be set before the pager first asks for a count.
     */
    @Override
    public int getCount() {
        return mFiles.size();
    }

    /**
     * The object returned by instantiateItem is the inflated page itself, so the match is by
     * identity; the cast throws ClassCastException unless the pager_item root is a
     * ConstraintLayout.
     */
    @Override
    public boolean isViewFromObject( View view, @NonNull Object object) {
        return view == ((ConstraintLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated with attachToRoot false so the layout params come from the container without
        // attaching; the page is added to the container by hand after the image load starts.
        @SuppressLint("InflateParams") final View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        final List<SquareViewItem> files = mFiles;



        SquareViewItem photoFile = files.get(position);

        File file;
        final PhotoView imageView = itemView.findViewById(R.id.imageView);
        final ImageView sharebutton = itemView.findViewById(R.id.pagervideo_menu_share);
        final ImageView infobutton = itemView.findViewById(R.id.pagervideo_menu_info);
        final ImageView deletebutton = itemView.findViewById(R.id.pagervideo_menu_delete);
        // The Picasso path scales the file to the view's size with fit() and shows ic_error if the
        // load fails; exceptions thrown while the request is being built are only logged.
        if (IsHuawei) {
            try {
                file = new File(files.get(position).AbsolutePath);
                Picasso.get()
                        .load(file)
                        .error(R.drawable.ic_error)
                        .fit()
                        .into(imageView);
            } catch (Exception exception7) {
                Log.e("BccTAG", exception7.toString());
            }

        } else {
            try {

                // Caches both source and decoded data on disk, sets no placeholder, shows only the
                // first frame of GIFs and decodes at 32-bit ARGB_8888 quality.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestOptions = requestOptions.placeholder((Drawable) null);
                requestOptions = requestOptions.set(GifOptions.DISABLE_ANIMATION, true);
                requestOptions = requestOptions.format(DecodeFormat.PREFER_ARGB_8888);

                // Uses the application context so the request is not bound to the activity's
                // lifecycle; the path string is the load model.
                Glide.with(mContext.getApplicationContext())
                        .load(files.get(position).AbsolutePath)
                        .apply(requestOptions)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false from both callbacks lets Glide carry on as normal,
                            // placing the resource or the null error drawable into the view.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .error((Drawable) null)
                        .into(imageView);


            } catch (Exception exception6) {
                // This fallback runs only when building the Glide request throws synchronously; a
                // failed Glide load is reported through onLoadFailed and never reaches here.
                Log.e("BccTAG", exception6.toString());
                //Second try using picasso
                try {
                    file = new File(mFiles.get(position).AbsolutePath);
                    Picasso.get()
                            .load(file)
                            .fit()
                            .into(imageView);

                } catch (Exception exception7) {
                    Log.e("BccTAG", exception7.toString());
                }

            }


        }

        (container).addView(itemView);
        // The info button gets a second listener further down, which replaces this empty one.
        infobutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        deletebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Any exception in this handler is dropped, so a bad index or a missing resource
                // gives no message to the user.
                try {
                    SquareViewItem MySquare;
                    MySquare = mFiles.get(position);
                    // Items that are not external, are held by URI and are on API 30 or later go
                    // to the system's own MediaStore confirmation; every other case falls through
                    // to this adapter's confirmation dialog.
                    if (!MySquare.IsExternal && MySquare.IsUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 or later
                        ArrayList<Uri> uriList = new ArrayList<>();
                        uriList.add(MySquare.uri);

                        PendingIntent pendingIntent = null;
                        SharedPreferences prefs;
                        // Move to the system recycle bin or delete permanently
                        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean Is11recycle;
                        // Defaults to true, so unless the preference is turned off the item goes
                        // to the system trash instead of being deleted outright.
                        Is11recycle = prefs.getBoolean("pref_test_android11_recycle_bin", true);
                        if (Is11recycle) {
                            // The true argument asks MediaStore to mark the URIs as trashed;
                            // passing false would restore them.
                            pendingIntent = MediaStore.createTrashRequest(mContext.getContentResolver(), uriList, true);
                        } else {
                            pendingIntent = MediaStore.createDeleteRequest(mContext.getContentResolver(), uriList);
                        }
                        try {
                            // The system dialog reports to the activity's onActivityResult with
                            // request code 9900; this branch neither lowers mPosition nor calls
                            // the listener, so the activity has to handle the result.
                            mContext.startIntentSenderForResult(pendingIntent.getIntentSender(), 9900,
                                    null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("BccTAG", e.toString());
                        }

                    } else { // ask for confirmation before deleting
                        // Also taken for URI items on devices below API 30; the file name shown in
                        // the dialog and used for the tree lookup is read once, when the dialog is
                        // built.
                        String APPATH = mFiles.get(position).AbsolutePath;
                        final String FFILENAME = mFiles.get(position).FileName;
                        boolean Isextstorage = mFiles.get(position).IsExternal;

                        //Build the alert dialog
                        MaterialAlertDialogBuilder myv30deletionalert = new MaterialAlertDialogBuilder(mContext, R.style.dialogExtraTheme3);
                        myv30deletionalert.setTitle(mContext.getResources().getString(R.string.space_photo_confirm_deletion_title))
                                .setMessage(mContext.getResources().getString(R.string.deletion_are_you_sure) + " " + FFILENAME)
                                .setIcon(R.drawable.ic_delete).setPositiveButton(mContext.getResources().getString(R.string.space_photo_confirm_deletion_confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {

                                        try {

                                            Context context = mContext;
                                            boolean lockOnExternal1;
                                            boolean lockOnHidden1;
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                            lockOnExternal1 = prefs.getBoolean("checkBoxSaveOnExternal", false);
                                            lockOnHidden1 = prefs.getBoolean("checkBoxSaveOnHiddenInternal", false);

                                            SquareViewItem MySquare;
                                            // The item is read again at click time, so if the list
                                            // changed while the dialog was open, position may
                                            // point to a different entry.
                                            MySquare = mFiles.get(position);

                                            // External items are deleted through the folder tree
                                            // URI saved under UriDir; if UriDir is empty the tree
                                            // URI is null and the resulting exception leads to the
                                            // spacephoto_error_deletion message.
                                            if (MySquare.IsExternal) {
                                                String headerwarningpreference = "";
                                                headerwarningpreference = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("UriDir", "");
                                                Uri uri;
                                                if (headerwarningpreference.equals("")) {
                                                    uri = null;
                                                } else {
                                                    uri = Uri.parse(headerwarningpreference);

                                                }
                                                boolean sdsdfsdfsdf = false;
                                                DocumentFile fild = DocumentFile.fromTreeUri(context, uri);

                                                String filename = mFiles.get(position).FileName;

                                                // findFile returns null when no child has that name,
                                                // and the null check at isFile then throws, which
                                                // also ends in the outer catch and its error
                                                // message.
                                                DocumentFile del = fild.findFile(FFILENAME);

                                                if (del.isFile()) {
                                                    sdsdfsdfsdf = del.delete();
                                                    if (sdsdfsdfsdf) {
                                                        String vcxvcxvcx = String.valueOf(sdsdfsdfsdf);

                                                        // For example, with mPosition 3 a successful delete
                                                        // sends 2 to the listener, and with mPosition 0 it
                                                        // sends 0.
                                                        if (mPosition > 0) {
                                                            mPosition = mPosition - 1;
                                                        }
                                                        if (onClickListener != null) {
                                                            onClickListener.onClickDelete(mPosition);
                                                        }
                                                    } else {

                                                        try {
                                                            if (onClickListener != null) {
                                                                onClickListener.SendToast(context.getResources().getString(R.string.gallery_adapter_deletion_failed));
                                                            }
                                                        } catch (Exception exception9) {
                                                            exception9.toString();
                                                        }
                                                    }
                                                } else {
                                                    try {
                                                        if (onClickListener != null) {
                                                            onClickListener.SendToast(context.getResources().getString(R.string.gallery_adapter_deletion_failed));
                                                        }
                                                    } catch (Exception exception11) {
                                                        exception11.toString();
                                                    }
                                                }


                                            } else {
                                                // Delete through the content resolver or directly from the file system
                                                boolean deletedOk = false;

                                                // ContentResolver.delete returns the number of rows
                                                // removed, so only a count above zero counts as
                                                // success; an exception is logged and leaves
                                                // deletedOk false.
                                                if (MySquare.IsUri) {
                                                    try {
                                                        Context applicationContext = context;
                                                        ContentResolver contentResolver = applicationContext.getContentResolver();
                                                        deletedOk = contentResolver.delete(MySquare.uri, null, null) > 0;
                                                    } catch (Exception uriException1) {
                                                        Log.e("BccTAG", uriException1.toString());
                                                    }


                                                } else {
                                                    String Mpath = MySquare.AbsolutePath;
                                                    File tobedeleted = null;
                                                    {
                                                        tobedeleted = new File(Mpath);
                                                        // File.delete returns false instead of throwing on
                                                        // failure, which the shared check below turns into
                                                        // the deletion-failed message.
                                                        deletedOk = tobedeleted.delete();
                                                    }
                                                    try {
                                                        // Only the file-path route sends this extra message
                                                        // with the full path; the shared code after it still
                                                        // sends the index update or the failure message.
                                                        if (deletedOk && onClickListener != null) {
                                                            onClickListener.SendToast("Background Camera - " + Mpath + " " + context.getString(R.string.file_deleted));
                                                        }
                                                    } catch (Exception ex12) {
                                                        ex12.toString();
                                                    }

                                                }
                                                // This runs for both the content-resolver and
                                                // file-path cases, after their inner try blocks,
                                                // and reports the item as deleted only on success.
                                                if (deletedOk) {
                                                    if (mPosition > 0) {
                                                        mPosition = mPosition - 1;
                                                    }
                                                    if (onClickListener != null) {
                                                        onClickListener.onClickDelete(mPosition);
                                                    }
                                                } else if (onClickListener != null) {
                                                    onClickListener.SendToast(context.getResources().getString(R.string.gallery_adapter_deletion_failed));
                                                }
                                            }

                                        } catch (Exception e) {
                                            // Any unexpected exception in the delete steps ends up
                                            // here, and the user sees the generic deletion error
                                            // instead of the deletion-failed message.
                                            try {

                                                if (onClickListener != null) {
                                                    onClickListener.SendToast(mContext.getResources().getString(R.string.spacephoto_error_deletion));
                                                }
                                            } catch (Exception e2) {
                                                e2.toString();

                                            }
                                            e.toString();

                                        }
                                        try {
                                            // The dialog is dismissed only while it is showing and
                                            // its activity is not finishing, so it is never closed
                                            // against a window that is being torn down.
                                            if (mContext != null && dialog != null)
                                                if (((Dialog) dialog).isShowing() && !((Activity) mContext).isFinishing()) {
                                                    dialog.dismiss();
                                                }
                                        } catch (Exception eara) {
                                            Log.e("BccTAG", eara.toString());
                                        }

                                    }


                                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {

                                        // Cancel only reports deletion_canceled through the
                                        // listener; nothing is changed on disk or in mFiles.
                                        String dwdsad = mContext.getResources().getString(R.string.deletion_canceled);

                                        try {
                                            if (onClickListener != null) {
                                                onClickListener.SendToast(dwdsad);
                                            }
                                        } catch (Exception e) {
                                            e.toString();
                                        }

                                        try {
                                            // Same guarded dismiss as the confirm button, for the
                                            // same reason.
                                            if (mContext != null && dialog != null)
                                                if (((Dialog) dialog).isShowing() && !((Activity) mContext).isFinishing()) {
                                                    dialog.dismiss();
                                                }
                                        } catch (Exception tytyty) {
                                            Log.e("BccTAG", tytyty.toString());
                                        }

                                    }
                                }).create();

                        // Shows the dialog built by the builder; until the user picks a button,
                        // nothing is deleted.
                        myv30deletionalert.show();
                    }

                } catch (Exception e) {
                    e.toString();
                }


            }

        });

        infobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // When IsTextHide is true, the tap fills the page's name, date, size and
                // resolution labels, shows the panel and sets the flag to false; when false, it
                // hides the panel and sets the flag to true. Since the flag starts false unless
                // the host sets it, the first tap only hides.
                if (IsTextHide) {
                    try {

                        SquareViewItem MySquare1;
                        MySquare1 = mFiles.get(position);
                        String fff = MySquare1.FileName;
                        TextView myname = itemView.findViewById(R.id.txtname);
                        myname.setText(mContext.getString(R.string.space_details_title) + " " + fff);
                        myname.setVisibility(View.VISIBLE);
                        TextView txtdate = itemView.findViewById(R.id.txtdate);
                        txtdate.setText(mContext.getString(R.string.space_details_date) + " " + MySquare1.LastModDate);
                        TextView txtsize = itemView.findViewById(R.id.txtsize);
                        txtsize.setText(mContext.getString(R.string.space_details_size) + " " + MySquare1.File_size);
                        try {
                            TextView txtres = itemView.findViewById(R.id.txtres);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
                            // With inJustDecodeBounds set, decodeFile returns no bitmap and only
                            // fills outWidth and outHeight; a 4000 by 3000 photo yields the
                            // resolution label followed by 4000X3000, with no space after the
                            // label.
                            BitmapFactory.decodeFile(MySquare1.AbsolutePath, options);

                            int imageHeight = options.outHeight;
                            int imageWidth = options.outWidth;

                            txtres.setText(mContext.getString(R.string.space_details_resolution) + imageWidth + "X" + imageHeight);

                        } catch (Exception erererer) {
                            Log.e("BccTAG", erererer.toString());
                        }
                        // bringToFront keeps the text panel drawn above the PhotoView within the
                        // page layout.
                        LinearLayout mylayout = itemView.findViewById(R.id.layouttext);
                        mylayout.setVisibility(View.VISIBLE);
                        mylayout.bringToFront();

                    } catch (Exception e) {
                        e.toString();
                    }
                    // The flag is set to false even when filling the labels threw, so the next tap
                    // hides the panel either way.
                    IsTextHide = false;

                } else {
                    LinearLayout mylayout2 = itemView.findViewById(R.id.layouttext);
                    mylayout2.setVisibility(View.INVISIBLE);
                    IsTextHide = true;
                }


            }
        });

        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the content URI, which it cannot
                    // read as a raw file path.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File files = null;
                    String APPATH = mFiles.get(position).AbsolutePath;
                    files = new File(APPATH);
                    // The authority must match a FileProvider declared in the manifest, and the
                    // path must fall under its configured paths; otherwise an exception is thrown,
                    // caught below, and nothing is shared.
                    Uri videoUri = FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", files);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    String ext = APPATH.substring(APPATH.lastIndexOf('.'));
                    String mimeType = "image/*";
                    shareIntent.setDataAndType(videoUri, mimeType);
                    // Starting only when some activity resolves the intent avoids
                    // ActivityNotFoundException; the intent is sent directly, without a chooser.
                    if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(shareIntent);
                    }

                } catch (Exception e) {
                    e.toString();
                }


            }
        });

        return itemView;

    }

    /**
     * Removes the same view that instantiateItem added and returned as the page key; the container
     * is cast to ViewPager, so this adapter has to be used with one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View) object);
    }


}
