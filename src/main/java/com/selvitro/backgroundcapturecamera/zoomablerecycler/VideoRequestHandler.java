/*
 * Picasso request handler that serves URIs with the scheme video by building a mini-kind thumbnail
 * from the video file at the URI's path. GridAdapter registers it on its own Picasso instance and
 * prefixes file paths with SCHEME_VIDEO.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public final class VideoRequestHandler extends RequestHandler {
    public final String SCHEME_VIDEO = "video";

    public VideoRequestHandler() {
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request data, int arg1) throws IOException {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        // The result is reported as loaded from disk because the frame is read from the local
        // file.
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
