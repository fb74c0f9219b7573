/*
 * Binds a list of SquareViewItem files into RecyclerView grid cells, loading each thumbnail from
 * its AbsolutePath and tracking selection by adapter position. When IsHuawei is set, cells use the
 * Huawei layout and images load through Picasso. Otherwise Glide loads them, and Picasso is tried
 * if building the Glide request throws. Video items go through a lazily built Picasso instance
 * carrying VideoRequestHandler, which turns a video: URI into a frame thumbnail. Clicks and long
 * clicks are forwarded by position to onClickListener, and selected_items drives the checked
 * overlay on each bind.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.GalleryAdapter;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.SquareViewItem;
import com.selvitro.backgroundcapturecamera.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public final class GridAdapter extends RecyclerView.Adapter {
    public final String TAG = "BccTAG";
    /**
     * Built on the first video bind and then reused; unlike Picasso.get(), it is the instance here
     * that has the video: scheme handler registered.
     */
    public Picasso picassoInstance;
    /**
     * May stay null; clicks are then ignored and long clicks return false.
     */
    public GalleryAdapter.OnClickListener onClickListener = null;
    public boolean IsVideo = false;
    public VideoRequestHandler videoRequestHandler;
    public final Context mContext;
    public final View mRootView;
    public final ArrayList<SquareViewItem> mFileList;
    /**
     * Maps adapter position to selected state; binds read it with a default of false, so positions
     * never stored show as unchecked.
     */
    public final SparseBooleanArray selected_items;
    /**
     * -1 means none; binding the cell at this position resets it to -1.
     */
    public int current_selected_idx = -1;
    public boolean IsHuawei = false;
    /**
     * Below 3 columns each cell shows its file name label; at 3 or more the label is hidden.
     */
    public int mSpanCount = 2;

    public GridAdapter(Context mContext, View mRootView, ArrayList mFileList, int spanCount, boolean isVideo) {
        this.mContext = mContext;
        this.mRootView = mRootView;
        this.mFileList = mFileList;
        selected_items = new SparseBooleanArray();
        mSpanCount = spanCount;
        IsVideo = isVideo;
        // Read once here, so the layout and loader choice stays fixed for the adapter's lifetime.
        IsHuawei = Utils.CheckIfHuawei();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        // Both layouts are expected to hold the album, lyt_checked, lyt_image, lyt_parent and
        // txt_name ids looked up below.
        if (IsHuawei)
            v = li.inflate(R.layout.grid_item_huawei, viewGroup, false);
        else
            v = li.inflate(R.layout.grid_item, viewGroup, false);
        final GridItemViewHolder viewHolder = new GridItemViewHolder(v);
        viewHolder.Album = v.findViewById(R.id.album);
        viewHolder.lyt_checked = v.findViewById(R.id.lyt_checked);
        LinearLayout lyt_image = v.findViewById(R.id.lyt_image);
        viewHolder.lyt_parent = v.findViewById(R.id.lyt_parent);
        viewHolder.txt_name = v.findViewById(R.id.txt_name);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    /**
     * Collects the position keys stored in selected_items, in ascending key order; the stored true
     * or false value is not consulted.
     */
    public final ArrayList getSelectedItems() {
        ArrayList file = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            file.add(selected_items.keyAt(i));
        }
        return file;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final GridItemViewHolder holder = (GridItemViewHolder) viewHolder;
        final GridItemViewHolder finalHolder = holder;
        // A null entry skips the whole bind, so the recycled cell keeps its previous image, label,
        // listeners and overlay.
        SquareViewItem file = mFileList.get(position);
        if (file != null) {
            if (IsHuawei) {
                try {
                    if (IsVideo) {
                        // The handler and Picasso instance are created once and shared by later
                        // binds and by the Glide fallback below.
                        if (videoRequestHandler == null)
                            videoRequestHandler = new VideoRequestHandler();
                        if (picassoInstance == null) {
                            Picasso.Builder builder = new Picasso.Builder(mContext);
                            builder.addRequestHandler(videoRequestHandler);
                            picassoInstance = builder.build();
                        }
                        // Prefixing the path, as in video:/storage/clip.mp4, yields a URI whose
                        // scheme is video, so VideoRequestHandler claims the request.
                        picassoInstance.load(videoRequestHandler.SCHEME_VIDEO + ":" + mFileList.get(position).AbsolutePath)
                                .fit()
                                .error(R.drawable.ic_error)
                                .into(holder.Album);
                    } else {
                        File file1 = new File(mFileList.get(position).AbsolutePath);

                        Picasso.get().load(file1)
                                .fit()
                                .error(R.drawable.ic_error)
                                .into(holder.Album);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            } else {
                try {
                    // Shared by both Glide branches: cached at every disk cache level, no
                    // placeholder, GIFs decoded without animation, and bitmaps decoded as
                    // ARGB_8888.
                    RequestOptions glideOptions = new RequestOptions()
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder((Drawable) null)
                            .set(GifOptions.DISABLE_ANIMATION, true)
                            .dontTransform()
                            .format(DecodeFormat.PREFER_ARGB_8888);


                    if (IsVideo) {
                        Glide.with(mContext)
                                .load(file.AbsolutePath)
                                .apply(glideOptions)
                                .listener(new RequestListener<Drawable>() {
                                    // Returning false from both callbacks lets Glide carry on with
                                    // its normal handling, so the loaded image or the error
                                    // drawable still reaches the view.
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .error(R.drawable.ic_error)
                                .into(holder.Album);
                    } else {
                        Glide.with(mContext)
                                .load(mFileList.get(position).AbsolutePath)
                                .apply(glideOptions)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .error(R.drawable.ic_error)
                                .into(holder.Album);

                    }
                } catch (Exception ex) {
                    // Only exceptions thrown while building or starting the Glide request land
                    // here; the same item is then retried with Picasso, where the image branch
                    // sets no error drawable.
                    Log.e(TAG, ex.toString());
                    try {
                        if (IsVideo) {
                            if (videoRequestHandler == null)
                                videoRequestHandler = new VideoRequestHandler();
                            if (picassoInstance == null) {
                                Picasso.Builder builder = new Picasso.Builder(mContext);
                                builder.addRequestHandler(videoRequestHandler);
                                picassoInstance = builder.build();
                            }
                            picassoInstance.load(videoRequestHandler.SCHEME_VIDEO + ":" + mFileList.get(position).AbsolutePath)
                                    .fit()
                                    .error(R.drawable.ic_error)
                                    .into(holder.Album);
                        } else {
                            File file1 = new File(mFileList.get(position).AbsolutePath);
                            Picasso.get().load(file1)
                                    .fit()
                                    .into(holder.Album);
                        }
                    } catch (Exception exx) {
                        Log.e(TAG, exx.toString());
                    }
                }
            }


            if (mSpanCount < 3) {
                finalHolder.txt_name.setVisibility(View.VISIBLE);
                String displayName = file.FileName;
                // Worked cases: IMG-123.jpg gives start 3 and stop 7, so the label is 123;
                // photo.jpg has no dash, so start+1 is 0 and the label is photo; a name with no
                // dot, or with a dot before the first dash, makes substring throw and the full
                // name is kept.
                try {
                    // Show the part between the first '-' and the first '.'
                    int start = displayName.indexOf("-");
                    int stop = displayName.indexOf(".");
                    displayName = displayName.substring(start + 1, stop);

                } catch (Exception ex) {

                }
                finalHolder.txt_name.setText(displayName);
            } else
                finalHolder.txt_name.setVisibility(View.INVISIBLE);


            // Both listeners capture the position passed to this bind and report that value until
            // the cell is bound again.
            holder.Album.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener the long click is left unconsumed.
                    if (onClickListener == null)
                        return false;
                    onClickListener.onItemLongClick(position);
                    return true;
                }
            });
            holder.Album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (onClickListener == null)
                            return;
                        onClickListener.onItemClick(position);
                    } catch (Exception ex) {
                    }
                }
            });

            // One flag drives both the parent's activated state and the checked overlay;
            // bringToFront keeps the overlay drawn above the image.
            final boolean isSelected = selected_items.get(position, false);
            holder.lyt_parent.setActivated(isSelected);

            final boolean isChecked = selected_items.get(position, false);
            if (isChecked) {
                holder.lyt_checked.setVisibility(View.VISIBLE);
                holder.lyt_checked.bringToFront();
                // Binding the tracked cell clears the marker whether or not the cell is checked.
                if (current_selected_idx == position)
                    current_selected_idx = -1;
            } else {
                holder.lyt_checked.setVisibility(View.GONE);
                if (current_selected_idx == position)
                    current_selected_idx = -1;
            }
        }
    }

    /**
     * Sets every position to selected rather than flipping it, notifying one item at a time; an
     * empty list does nothing.
     */
    public void toggleAllSelection() {

        for (int i = 0; i < mFileList.size(); i++) {
            selected_items.put(i, true);
            notifyItemRangeChanged(i, 1);
        }
    }


}
