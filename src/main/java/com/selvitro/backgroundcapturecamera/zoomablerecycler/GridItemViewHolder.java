/*
 * Holds a grid cell's image, name label, checked overlay and parent view; the constructor only
 * stores the item view, and GridAdapter assigns these fields after inflation.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class GridItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView Album;
    public TextView txt_name;
    public RelativeLayout lyt_checked;
    public View lyt_parent;

    public GridItemViewHolder(final View itemView) {
        super(itemView);
    }
}
