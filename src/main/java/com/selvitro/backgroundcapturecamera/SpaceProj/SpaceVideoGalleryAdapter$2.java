/*
 * A Glide request listener that returns false from both callbacks. Glide therefore still sets the
 * loaded drawable, or the error drawable, on the target itself. The adapter uses it for thumbnails
 * loaded from a file path.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class SpaceVideoGalleryAdapter$2 implements RequestListener<Drawable> {
    @Override
    public boolean onLoadFailed(
        GlideException e, Object model, Target<Drawable> target,
        boolean isFirstResource
    ) {
        // false lets Glide apply the error placeholder
        return false;
    }

    @Override
    public boolean onResourceReady(
        Drawable resource, Object model, Target<Drawable> target,
        DataSource dataSource, boolean isFirstResource
    ) {
        // false leaves it to Glide to put the drawable into the image view; true would suppress
        // that.
        return false;
    }
}
