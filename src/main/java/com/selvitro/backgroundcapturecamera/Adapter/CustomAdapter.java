/*
 * Adapter that turns a list of DataModel entries into card rows for a RecyclerView.
 * onCreateViewHolder inflates the card layout, attaches the activity's shared static click
 * listener, and caches the four child views in a MyViewHolder. onBindViewHolder copies the name,
 * version, price and image of the entry at the given position into those cached views. dataSet
 * must be assigned before the adapter is attached, because counting and binding read it directly.
 */
package com.selvitro.backgroundcapturecamera.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.R;

import java.util.ArrayList;

public final class CustomAdapter extends RecyclerView.Adapter {

    /**
     * Rows shown by the list; must be set before the RecyclerView asks for the item count.
     */
    public ArrayList<DataModel> dataSet;

    public static final class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewName;
        public TextView textViewVersion;
        public TextView textViewPrice;
        public ImageView imageViewIcon;

        public MyViewHolder(final View itemView){
            super(itemView);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout, parent, false);
        // Every row shares the static listener that InAppSelectorAcitivty.onCreate creates before
        // it sets this adapter, so rows get the live listener.
        view.setOnClickListener(InAppSelectorAcitivty.myOnClickListener);
        final MyViewHolder myViewHolder = new MyViewHolder(view);

        // The child views are looked up once per holder, so each rebind only sets values.
        myViewHolder.textViewName =  view.findViewById(R.id.textViewName);
        myViewHolder.textViewPrice =  view.findViewById(R.id.textViewPrice);
        myViewHolder.textViewVersion =  view.findViewById(R.id.textViewVersion);
        myViewHolder.imageViewIcon =  view.findViewById(R.id.imageView);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {

        // The cast holds because onCreateViewHolder only ever returns MyViewHolder instances.
        final TextView textViewName = ((MyViewHolder) holder).textViewName;
        textViewName.setText(dataSet.get(listPosition).name);

        final String version = dataSet.get(listPosition).version;
        ((MyViewHolder) holder).textViewVersion.setText(version);

        final String price = dataSet.get(listPosition).price;
        ((MyViewHolder) holder).textViewPrice.setText(price);

        // image holds a drawable resource id rather than a bitmap.
        final int imageResource = dataSet.get(listPosition).image;
        ((MyViewHolder) holder).imageViewIcon.setImageResource(imageResource);

    }

    @Override
    public final int getItemCount() {
        return dataSet.size();
    }
}
