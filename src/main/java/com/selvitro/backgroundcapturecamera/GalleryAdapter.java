package com.selvitro.backgroundcapturecamera;

/**
 * Holds the callbacks of the gallery grids (zoomablerecycler.GridAdapter).
 */
public final class GalleryAdapter {

    /**
     * Gallery item callbacks; position is the item's index in the adapter.
     */
    public interface OnClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
