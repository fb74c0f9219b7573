/*
 * A ViewPager adapter that shows one page per video in mFiles. instantiateItem inflates
 * pager_video_item and loads a thumbnail: Picasso with VideoRequestHandler on Huawei devices,
 * Glide elsewhere, with Picasso as the fallback when Glide throws. It then wires the info, trim,
 * edit, delete, share and play buttons. Info reads metadata through MediaMetadataRetriever and
 * MediaExtractor into the page's details panel. Trim, edit and play start activities with request
 * codes 3001, 3002 and 3003, and delete goes through a MediaStore request or the $10/$9 confirm
 * dialog. The adapter reaches SpaceVideoActivity by casting onClickListener to
 * SpaceVideoActivity$1, and it shares mPosition and IsTextHide across all pages.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.graphics.drawable.Drawable;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvitro.backgroundcapturecamera.Editor.VideoEditorActivity;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.SquareViewItem;
import com.selvitro.backgroundcapturecamera.TrimmerActivity;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.VideoRequestHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SpaceVideoGalleryAdapter extends PagerAdapter {
    public LayoutInflater mLayoutInflater;
    /**
     * One flag for all pages. It says whether the next info tap shows the details panel (true) or,
     * when the tapped page's panel is visible, hides it (false).
     */
    public boolean IsTextHide = true;
    /**
     * When false, the edit button is disabled instead of opening the editor.
     */
    public boolean supportsEs2;
    public List<com.selvitro.backgroundcapturecamera.SquareViewItem> mFiles;
    public Activity mContext;

    /**
     * Chooses the Picasso thumbnail path instead of Glide.
     */
    public boolean IsHuawei;

    /**
     * Created lazily by the first page that needs it and reused for every later page, like
     * picassoInstance.
     */
    public VideoRequestHandler videoRequestHandler;

    /**
     * Overwritten with the position of each page the pager instantiates, so it may differ from the
     * visible page; the delete handler adjusts it and passes it to ReloadSpaceVideoGallery.
     */
    public int mPosition;

    public Picasso picassoInstance;

    /**
     * Used only by casting to SpaceVideoActivity$1 to reach the hosting activity; its onClick is
     * never called in this class.
     */
    public OnClickListener onClickListener;


    public String TAG = "@@@@" + SpaceVideoGalleryAdapter.this.getClass().getSimpleName();

    public interface OnClickListener {
        void onClick(View view, int position);
    }

    /** The activity sets the fields (files, context, inflater, flags) right after construction. */
    public SpaceVideoGalleryAdapter() {
    }

    public SpaceVideoGalleryAdapter(Activity context, List<com.selvitro.backgroundcapturecamera.SquareViewItem> files,boolean Es2,boolean IsHuaweiMobile) {
        mContext = context;
        mFiles = files;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        supportsEs2 = Es2;
        IsHuawei = IsHuaweiMobile;
    }

    /**
     * fileName receives the item's absolute path and shortFileName its display name, which is
     * appended to the prompt; confirm runs $10 and cancel runs $9.
     */
    public static MaterialAlertDialogBuilder createDeleteDialog(int position, Activity activity, SpaceVideoGalleryAdapter adapter,
            String fileName, String shortFileName) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.dialogExtraTheme3);
        builder.setTitle(activity.getResources().getString(R.string.space_photo_confirm_deletion_title))
                .setMessage(activity.getResources().getString(R.string.deletion_are_you_sure) + shortFileName)
                .setIcon(R.drawable.ic_delete)
                .setPositiveButton(activity.getResources().getString(R.string.space_photo_confirm_deletion_confirm),
                        new SpaceVideoGalleryAdapter$10(position, activity, adapter, fileName, shortFileName))
                .setNegativeButton("cancel", new SpaceVideoGalleryAdapter$9(adapter, activity)).create();
        return builder;
    }

    // Shows a message through the hosting activity
    public static void showMessage(SpaceVideoGalleryAdapter adapter, String message) {
        // Shows nothing when no listener is set, and any exception from the cast or the toast is
        // swallowed.
        try {
            OnClickListener onClickListener = adapter.onClickListener;
            if (onClickListener != null) {
                ((SpaceVideoActivity$1) onClickListener).activity.ToastMe(message);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public int getCount() {
        // mFiles must be set before the pager first asks for a count, or this throws.
        return mFiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its root view, which instantiateItem returns; the cast requires
        // the layout root to be a ConstraintLayout.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
            final View itemView = mLayoutInflater.inflate(R.layout.pager_video_item,
                    container, false);
            // Overwritten on every instantiation, including pages the pager builds ahead of the
            // visible one.
            mPosition = position;

            ImageView imageView = itemView.findViewById(R.id.imageView);
            ImageView imageViewshare = itemView.findViewById(R.id.pagervideo_menu_share);
            ImageView imageViewinfo = itemView.findViewById(R.id.pagervideo_menu_info);
            ImageView imageViewDelete = itemView.findViewById(R.id.pagervideo_menu_delete);
            ImageView imageViewEdit = itemView.findViewById(R.id.pagervideo_menu_edit);
            ImageView imageViewTrim = itemView.findViewById(R.id.pagervideo_menu_trim);

            try {
                if (IsHuawei) {
                    if (videoRequestHandler == null)
                        videoRequestHandler = new VideoRequestHandler();
                    if (picassoInstance == null) {

                        Picasso.Builder builder = new Picasso.Builder(mContext);
                        builder.addRequestHandler(videoRequestHandler);
                        picassoInstance = builder.build();

                    }

                    com.selvitro.backgroundcapturecamera.SquareViewItem sqItem = mFiles.get(position);

                    // The "scheme:path" string is resolved by videoRequestHandler, which is
                    // registered on the Picasso instance.
                    picassoInstance
                            .load(videoRequestHandler.SCHEME_VIDEO + ":" + sqItem.AbsolutePath)
                            .error(R.drawable.ic_error)
                            .into(imageView);
                } else {
                    try {

                        RequestOptions mRequestOptions = new RequestOptions();
                        mRequestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                        mRequestOptions.placeholder((Drawable) null);
                        mRequestOptions.set(GifOptions.DISABLE_ANIMATION, true);
                        mRequestOptions.format(DecodeFormat.PREFER_ARGB_8888);

                        com.selvitro.backgroundcapturecamera.SquareViewItem sqItem = mFiles.get(position);
                        // External items, and uri items on Q and later, load sqItem.uri;
                        // everything else loads the file path.
                        if (sqItem.IsExternal) {
                            Glide.with(mContext.getApplicationContext())
                                    .load(sqItem.uri)

                                    .listener(new SpaceVideoGalleryAdapter$1())
                                    .apply(mRequestOptions)
                                    .error((Drawable) null)

                                    .into(imageView);

                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !sqItem.IsUri) {
                            Glide.with(mContext.getApplicationContext())
                                    .load((sqItem.AbsolutePath))

                                    .listener(new SpaceVideoGalleryAdapter$2())
                                    .apply(mRequestOptions)
                                    .error((Drawable) null)
                                    .into(imageView);
                        } else {

                            Glide.with(mContext.getApplicationContext())
                                    .load(sqItem.uri)
                                    .listener(new SpaceVideoGalleryAdapter$1())
                                    .apply(mRequestOptions)
                                    .error((Drawable) null)
                                    .into(imageView);
                        }

                    } catch (Exception e1) {
                        Log.e(TAG, e1.toString());
                        // Picasso fallback when building the Glide request throws; unlike the
                        // Huawei branch, it uses fit() to scale to the view.
                        try {
                            if (videoRequestHandler == null)
                                videoRequestHandler = new VideoRequestHandler();
                            if (picassoInstance == null) {

                                Picasso.Builder builder = new Picasso.Builder(mContext);
                                builder.addRequestHandler(videoRequestHandler);
                                picassoInstance = builder.build();

                            }

                            com.selvitro.backgroundcapturecamera.SquareViewItem sqItem = mFiles.get(position);

                            picassoInstance
                                    .load(videoRequestHandler.SCHEME_VIDEO + ":" + sqItem.AbsolutePath)
                                    .error(R.drawable.ic_error)
                                    .fit()
                                    .into(imageView);

                        } catch (Exception e2) {
                            Log.e(TAG, e2.toString());

                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // The view is added before the listeners are wired; each listener captures this page's
            // position and itemView.
            container.addView(itemView);
            LinearLayout layout = itemView.findViewById(R.id.layouttext);
            //info
            imageViewinfo.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onClick(View view) {

                    // IsTextHide is shared by all pages, so the visibility check covers a page
                    // whose panel is hidden. For example, opening the panel on page 1 sets
                    // IsTextHide false, and tapping info on page 2, whose panel is invisible,
                    // still shows its details.
                    if (IsTextHide || layout.getVisibility() != View.VISIBLE){
                        MediaMetadataRetriever metaRetriever = null;
                        int frameRate = -1;
                        try {
                            metaRetriever = new MediaMetadataRetriever();

                            com.selvitro.backgroundcapturecamera.SquareViewItem sqItem = mFiles.get(position);
                            try {
                                if (sqItem.IsExternal) {
                                    metaRetriever.setDataSource(mContext, sqItem.uri);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && sqItem.IsUri) {
                                    metaRetriever.setDataSource(mContext, sqItem.uri);
                                } else {
                                    metaRetriever.setDataSource(mContext, Uri.parse(sqItem.AbsolutePath));
                                }

                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                                // Retries with sqItem.uri when the chosen source fails; if that
                                // also throws, the outer catch skips the whole panel.
                                metaRetriever.setDataSource(mContext, sqItem.uri);
                            }

                            MediaExtractor extractor = new MediaExtractor();
                            try {
                                // Set data source based on whether it's external or not
                                if (sqItem.IsExternal) {
                                    extractor.setDataSource(mContext, sqItem.uri, null);
                                } else {
                                    extractor.setDataSource(sqItem.AbsolutePath);
                                }

                                // Frame rate of the last video track that reports one
                                int trackCount = extractor.getTrackCount();
                                for (int i = 0; i < trackCount; i++) {
                                    MediaFormat format = extractor.getTrackFormat(i);
                                    String mime = format.getString(MediaFormat.KEY_MIME);

                                    if (mime.startsWith("video/")) {
                                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                extractor.release();
                            }


                           TextView textView1 = itemView.findViewById(R.id.txtname);
                            textView1.setText(mContext.getString(R.string.space_details_title)
                                    + sqItem.FileName);
                            textView1.setVisibility(View.VISIBLE);

                            try {

                                TextView textView2 =itemView.findViewById(R.id.txtfullPath);

                                String fullPath = sqItem.AbsolutePath;
                                // Cuts the path before "KVR" and drops the separator before it,
                                // e.g. "/storage/x/KVR_1.mp4" becomes "/storage/x"; when "KVR" is
                                // missing or at index 0, the text is not set.
                                int kvr = fullPath.lastIndexOf("KVR");
                                if (kvr > 0) {
                                    fullPath = fullPath.substring(0, kvr - 1);

                                    textView2.setText(mContext.getString(R.string.space_details_fullpath) + fullPath);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }

                            TextView textView3 =itemView.findViewById(R.id.txtdate);
                            textView3.setText(mContext.getString(R.string.space_details_date)
                                    + sqItem.LastModDate);


                            TextView textView4 =itemView.findViewById(R.id.txtsize);
                            textView4.setText(mContext.getString(R.string.space_details_size)
                                    + sqItem.File_size);
                            TextView to = itemView.findViewById(R.id.txtduration);
                            String dd = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //duration is in millisec
                            // A missing duration makes parseInt throw, so the outer catch skips
                            // the remaining fields and the panel stays hidden.
                            int durationInt = Integer.parseInt(dd);
                            durationInt = durationInt / 1000; // seconds
                            // For example, 3725400 ms gives 3725 s, which formats as 01:02:05.
                            String durationFormated = String.format("%02d:%02d:%02d", durationInt / 3600, (durationInt % 3600) / 60, (durationInt % 60));
                            // Caches the formatted length on the shared item.
                            sqItem.Length = durationFormated;
                            to.setText(mContext.getString(R.string.space_details_duration)
                                    + durationFormated);

                            String videoWidth = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String videoHeight = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            TextView textView5 =itemView.findViewById(R.id.txtdimention);
                            // Shown as height X width.
                            textView5.setText(mContext.getString(R.string.pref_choose_resolutions)
                                    + ": " + videoHeight + "X" + videoWidth);


                            TextView textView6 = itemView.findViewById(R.id.txtlocation);
                            // Location string of signed latitude followed by signed longitude
                            String mAltitudeString = metaRetriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                            if (mAltitudeString != null && !mAltitudeString.equals("")) {
                                int len = mAltitudeString.length();
                                // For "+37.4219-122.0840/", the last '-' at index 8 splits it into
                                // "+37.4219" and "-122.0840", with the final character dropped;
                                // for "-33.8688+151.2093/", the '-' is at 0, so the '+' at 8 is
                                // used instead.
                                int st = mAltitudeString.lastIndexOf('-');
                                if (st <= 0)
                                    st = mAltitudeString.lastIndexOf('+');
                                String lat = mAltitudeString.substring(0, st);
                                String longitude = mAltitudeString.substring(st, len - 1);


                                textView6.setText("Lat:" + lat + " Long:" + longitude);
                                textView6.bringToFront();
                            }
                            if (frameRate != -1) {
                                // Update the UI with the frame rate information
                                TextView textView7 = itemView.findViewById(R.id.txtframerate);
                                textView7.setText("Frame Rate:" + frameRate + " FPS");
                            }

                            LinearLayout linearLayout = itemView.findViewById(R.id.layouttext);
                            // The panel becomes visible only if every step above succeeded.
                            linearLayout.setVisibility(View.VISIBLE);
                            linearLayout.bringToFront();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            if (metaRetriever != null) {
                                try {
                                    metaRetriever.release();
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }

                        // The next tap on a visible panel hides it.
                        IsTextHide = false;
                    } else{
                            // Hides only this page's panel and resets the shared flag.
                            layout.setVisibility(View.INVISIBLE);
                            IsTextHide = true;}

                }
            });


            //trim
            imageViewTrim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.selvitro.backgroundcapturecamera.SquareViewItem sqItem = mFiles.get(position);
                    try {
                        String path = sqItem.AbsolutePath;


                        Intent foo = new Intent(mContext, TrimmerActivity.class);
                        // These extra keys are what the trimmer reads; the result returns to the
                        // activity under request code 3001.
                        foo.putExtra("POSITION", position);
                        foo.putExtra("sqItem.AbsolutePath", sqItem.AbsolutePath);


                        foo.putExtra("sqItem.IsUri", sqItem.IsUri);

                        foo.putExtra("sqItem.FileName", sqItem.FileName);


                        // Items without a stored uri send a FileProvider uri built from the path,
                        // which throws for paths outside the provider roots and is swallowed
                        // below.
                        if (sqItem.uri != null)
                            foo.putExtra("sqItem.uri", (sqItem.uri).toString());
                        else {
                            File file = new File(path);
                            foo.putExtra("sqItem.uri", FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", file).toString());
                        }

                        foo.putExtra("sqItem.IsExternal", sqItem.IsExternal);


                        mContext.startActivityForResult(foo, 3001);

                    } catch (Exception ee) {
                        ee.toString();
                    }
                }
            });

            //edit
            if (supportsEs2) {
                imageViewEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.selvitro.backgroundcapturecamera.SquareViewItem sqItem = mFiles.get(position);
                        try {
                            String path = sqItem.AbsolutePath;


                            Intent foo = new Intent(mContext, VideoEditorActivity.class);
                            foo.putExtra("POSITION", position);
                            foo.putExtra("sqItem.AbsolutePath", sqItem.AbsolutePath);


                            foo.putExtra("sqItem.IsUri", sqItem.IsUri);

                            foo.putExtra("sqItem.FileName", sqItem.FileName);
                            if (sqItem.uri != null)
                                foo.putExtra("sqItem.uri", (sqItem.uri).toString());
                            else
                                try {
                                    File file = new File(path);
                                    foo.putExtra("sqItem.uri", FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", file).toString());
                                } catch (Exception ee) {
                                    Log.e(TAG, ee.toString());
                                }


                            foo.putExtra("sqItem.IsExternal", sqItem.IsExternal);

                            String videoLocation = "";
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            // A plain file path is used before Q for items that are neither
                            // uri nor external, and whenever sqItem.uri is null; in every other
                            // case sqItem.uri is used.
                            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && sqItem.IsUri == false && sqItem.IsExternal == false) || sqItem.uri == null)
                                metaRetriever.setDataSource(mContext, Uri.fromFile(new File(path)));
                            else
                                metaRetriever.setDataSource(mContext, sqItem.uri);
                            MediaExtractor extractor = new MediaExtractor();
                            try {
                                // Location string of signed latitude followed by signed longitude
                                String mAltitudeString = metaRetriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                                if (mAltitudeString != null && !mAltitudeString.equals("")) {
                                    int len = mAltitudeString.length();
                                    int st = mAltitudeString.lastIndexOf('-');
                                    if (st <= 0)
                                        st = mAltitudeString.lastIndexOf('+');
                                    String lat = mAltitudeString.substring(0, st);
                                    String longitude = mAltitudeString.substring(st, len - 1);


                                    videoLocation = "Lat:" + lat + " Long:" + longitude;
                                } else
                                    videoLocation = "";
                            } catch (Exception ex) {
                                Log.e(TAG, ex.toString());
                                videoLocation = "";
                            } finally {
                                extractor.release();
                                try {
                                    metaRetriever.release();
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.toString());
                                }
                            }
                            foo.putExtra("sqItem.Location", videoLocation);

                            // The editor result returns to the activity under request code 3002.
                            mContext.startActivityForResult(foo, 3002);

                        } catch (Exception ee) {
                            ee.toString();
                        }
                    }
                });
            } else {
                imageViewEdit.setEnabled(false);
            }
            //delete
            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        com.selvitro.backgroundcapturecamera.SquareViewItem mFile = mFiles.get(position);
                        // On Android R and later, internal MediaStore items are deleted through a
                        // system confirmation rather than the in-app dialog; the activity receives
                        // the outcome under request code 9900.
                        if (!mFile.IsExternal && mFile.IsUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                            IntentSender intentSender = null;
                            ArrayList<Uri> imageList = new ArrayList<Uri>();
                            imageList.add(mFile.uri);

                            // The preference defaults to true, so by default the item goes to the
                            // trash, where it can be recovered; otherwise it is deleted
                            // permanently.
                            if (PreferenceManager
                                    .getDefaultSharedPreferences(mContext)
                                    .getBoolean("pref_test_android11_recycle_bin", true)) {
                                PendingIntent editPendingIntent = MediaStore.createTrashRequest(mContext.getContentResolver(), imageList, true);
                                intentSender = editPendingIntent.getIntentSender();
                            } else {
                                PendingIntent editPendingIntent = MediaStore.createDeleteRequest(mContext.getContentResolver(), imageList);
                                intentSender = editPendingIntent.getIntentSender();
                            }

                            try {
                                mContext.startIntentSenderForResult(intentSender, 9900, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException ie) {
                                Log.e(TAG, ie.toString());
                            }
                        } else {
                            String path, name;
                            path = mFile.AbsolutePath;

                            name = mFile.FileName;
                            // The path goes in as fileName and the display name as shortFileName,
                            // which the external delete route matches against the tree.
                            createDeleteDialog(position, mContext, SpaceVideoGalleryAdapter.this, path, name).show();


                        }

                    } catch (Exception ee) {
                        ee.toString();
                    }
                }

            });
            //share
            imageViewshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // setFlags replaces any earlier flags so that only the read grant is set.
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The stored uri is used only when the item is flagged IsUri and the uri
                        // is set; otherwise a FileProvider uri is built from the path.
                        if (mFiles.get(position).uri != null && mFiles.get(position).IsUri) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, mFiles.get(position).uri);
                            shareIntent.setDataAndType(mFiles.get(position).uri, "video/mp4");
                        } else {
                            String mPicURI;
                            mPicURI = mFiles.get(position).AbsolutePath;
                            File file = new File(mPicURI);
                            Uri p =
                                    FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", file);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, p);
                            shareIntent.setDataAndType(p, "video/mp4");
                        }
                        // The chooser is started only if some app can handle the intent, so
                        // nothing happens when none is installed.
                        if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(shareIntent);
                        }
                    } catch (Exception ee) {
                        Log.e(TAG, ee.toString());
                    }
                }
            });

            //playback
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (mFiles.get(position).uri != null && mFiles.get(position).IsUri) {
                        intent.setDataAndType(mFiles.get(position).uri, "video/*");
                    } else {
                        String ss = mFiles.get(position).AbsolutePath;
                        File file = new File(ss);
                        Uri outputUri =
                                FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", file);
                        intent.setDataAndType(outputUri, "video/*");
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        try {
                            // Playback returns to the activity under request code 3003.
                            mContext.startActivityForResult(intent, 3003);
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }
                    } else {
                        showMessage(SpaceVideoGalleryAdapter.this, "No default video player selected");
                    }

                    // Records the tapped page on the activity so it can restore that position
                    // afterwards.
                    if (SpaceVideoGalleryAdapter.this.onClickListener != null) {
                        SpaceVideoActivity activity = ((SpaceVideoActivity$1) SpaceVideoGalleryAdapter.this.onClickListener).activity;
                        activity.position = position;
                    }
                }
            });


        return itemView;
    }

    /**
     * The container must be the ViewPager, and the object must be the page view returned by
     * instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
