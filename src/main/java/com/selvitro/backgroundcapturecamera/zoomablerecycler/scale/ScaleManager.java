package com.selvitro.backgroundcapturecamera.zoomablerecycler.scale;

/**
 * This class manages scale states.
 *
 */
public final class ScaleManager {
    public OnScaleChangedListener listener;
    /**
     * Current scale state; getType tells a ScaleDown (0) from a ScaleUp (1).
     */
    public Scale scale;

    /**
     * Describes a listener that's invoked when a scale changes.
     */
    public interface OnScaleChangedListener {
    }
}
