/*
 * Serializable picture-quality option holding a key, display text, height and width. Only the size
 * fields can change after construction.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import java.io.Serializable;

public final class CameraPictureQualityItem implements Serializable
{
    public final int Key;
    public final String Description;
    public int Height;
    public int Width;

    /**
     * Takes height before width; callers must pass them in that order.
     */
    public CameraPictureQualityItem(final int key, final int height, final int width, final String description) {
        Key            = key;
        Description    = description;
        Height         = height;
        Width          = width;
    }

}
