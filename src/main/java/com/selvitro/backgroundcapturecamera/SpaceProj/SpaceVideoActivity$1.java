package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.view.View;

/**
 * The video pager's click listener, set on each SpaceVideoGalleryAdapter the activity builds. The
 * adapter and its delete dialog reach the activity through this$0 (toasts, position, reload).
 */
public final class SpaceVideoActivity$1 implements SpaceVideoGalleryAdapter.OnClickListener {
    public final SpaceVideoActivity this$0;

    public SpaceVideoActivity$1(SpaceVideoActivity activity) {
        this$0 = activity;
    }

    // Page clicks are accepted but do nothing here.
    @Override
    public void onClick(View view, int position) {
    }
}
