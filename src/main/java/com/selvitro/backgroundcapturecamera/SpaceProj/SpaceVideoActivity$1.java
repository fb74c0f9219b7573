package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.view.View;

/**
 * The video pager's click listener, set on each SpaceVideoGalleryAdapter the activity builds. The
 * adapter and its delete dialog reach the activity through the activity field (toasts, position, reload).
 */
public final class SpaceVideoActivity$1 implements SpaceVideoGalleryAdapter.OnClickListener {
    public final SpaceVideoActivity activity;

    public SpaceVideoActivity$1(SpaceVideoActivity activity) {
        this.activity = activity;
    }

    // Page clicks are accepted but do nothing here.
    @Override
    public void onClick(View view, int position) {
    }
}
