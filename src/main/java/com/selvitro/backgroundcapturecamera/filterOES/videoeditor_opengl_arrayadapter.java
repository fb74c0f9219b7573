/*
 * Shows a list of named items in a RecyclerView and reports taps on an item's text to an optional
 * listener. Every row is inflated from one fixed layout, and its text view is kept in the
 * ViewHolder. Binding fills that text and attaches a click handler that passes the bound item to
 * onClickListener. The list is held by reference, so later changes by the caller are not shown
 * until the adapter is notified.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.R;

import java.util.Objects;

import java.util.ArrayList;

public final class videoeditor_opengl_arrayadapter extends RecyclerView.Adapter {

    public final String TAG = "BccTAG";
    public final int listItemLayout;
    public final ArrayList<videoeditor_opengl_item> itemList;
    public OnClickListener onClickListener = null;

    /**
     * Keeps the caller's list without copying. getItemCount treats a null list as empty, so no
     * rows are bound in that case.
     */
    public videoeditor_opengl_arrayadapter(ArrayList<videoeditor_opengl_item> itemList) {
        listItemLayout = R.layout.videoeditor_list_item;
        this.itemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(listItemLayout, parent, false);
        videoeditor_opengl_arrayadapter.ViewHolder myViewHolder = new videoeditor_opengl_arrayadapter.ViewHolder(view);
        view.setOnClickListener(myViewHolder);
        myViewHolder.txt = view.findViewById(R.id.row_item);
        ImageView img = view.findViewById(R.id.row_item_image);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder updateholder, int position) {
        final videoeditor_opengl_arrayadapter.ViewHolder holder = (videoeditor_opengl_arrayadapter.ViewHolder) updateholder;

        final videoeditor_opengl_item item = itemList.get(position);

        holder.txt.setText(item.name);
        // A new handler is set on every bind, replacing the one for the row's previous item, so a
        // recycled row reports the item it currently shows. onClickListener is read at click time,
        // so it may be assigned after binding.
        holder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String tag = TAG;
                String name = item.name;

                if (onClickListener != null) {
                    onClickListener.onItemClick(item);
                }

            }
        });
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txt;

        public ViewHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View view) {
            Objects.toString(txt.getText());
        }
    }

    public interface OnClickListener {
        public abstract void onItemClick(videoeditor_opengl_item item);
    }
}
