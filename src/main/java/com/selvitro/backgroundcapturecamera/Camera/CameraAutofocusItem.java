/*
 * Serializable pair of a string key and its display text, for an autofocus option.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import java.io.Serializable;

public final class CameraAutofocusItem implements Serializable
{
    public final String Key;
    public final String Description;

    public CameraAutofocusItem(final String key, final String description) {
        Key            = key;
        Description    = description;
    }
}
