/*
 * Serializable pair of an integer key and its display text, for a camera choice.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import java.io.Serializable;

public final class CameraItem implements Serializable
{
    public final int Key;
    public final String Description;

    public CameraItem(final int key, final String description)
    {
        Key            = key;
        Description    = description;
    }

}
