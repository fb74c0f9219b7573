package com.selvitro.backgroundcapturecamera;

/**
 * Gallery item callbacks; position is the item's index in the adapter.
 */
public interface GalleryAdapter$OnClickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
