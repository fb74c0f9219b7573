/*
 * Sets the preview view's aspect ratio from the camera preview size, swapping width and height
 * when the frame is upright, and then recomputes the preview transform for the stored texture
 * size.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.res.Configuration;

public final class MainService$47 implements Runnable{
        public final MainService mainService;

        public MainService$47(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public void run() {
            MainService m = mainService;
            try {
                    // With no manual rotation the device orientation decides: landscape keeps
                    // width:height, portrait swaps it.
                    if (!m.IsManualValueForRotate) {
                        if (m.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            m.autoTexturePreview.setAspectRatio(m.mPreviewSize.getWidth(), m.mPreviewSize.getHeight());
                        } else {
                            m.autoTexturePreview.setAspectRatio(m.mPreviewSize.getHeight(), m.mPreviewSize.getWidth());
                        }
                    } else {
                        // A manual Rotate of 0 or 180 keeps width:height, and any other value,
                        // such as 90 or 270, swaps it.
                        if (m.Rotate == 0 || m.Rotate==180) {
                            m.autoTexturePreview.setAspectRatio(m.mPreviewSize.getWidth(), m.mPreviewSize.getHeight());
                        } else {
                            m.autoTexturePreview.setAspectRatio(m.mPreviewSize.getHeight(), m.mPreviewSize.getWidth());
                        }
                    }
                    // Uses the stored textureWidth and textureHeight; any exception, such as one
                    // from a null mPreviewSize, is only logged.
                    m.ConfigureAutoCameraPreviewTransform(m.textureWidth, m.textureHeight);
            } catch (Exception e) {
                m.AppendLogError(e.toString());
            }
        }
    }
