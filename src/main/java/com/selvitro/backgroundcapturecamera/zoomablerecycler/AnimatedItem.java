/*
 * Holds a view holder with its layout bounds before and after a change, plus a Type enum naming
 * kinds of animation.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public final class AnimatedItem {

    public enum Type {DISAPPEARANCE, APPEARANCE, PERSISTENCE, CHANGE}

    public RecyclerView.ViewHolder viewHolder;
    public Rect preRect;
    public Rect postRect;
}
