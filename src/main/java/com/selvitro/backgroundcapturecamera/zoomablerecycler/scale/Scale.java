package com.selvitro.backgroundcapturecamera.zoomablerecycler.scale;

/**
 * The super interface for Scale objects.
 *
 */
public interface Scale {
    /**
     * Relative zoom amount implied by the stored factor.
     */
    float getScale();

    /**
     * Type code: ScaleDown returns 0 and ScaleUp returns 1.
     */
    int getType();

    void updateScale(float scale);
}
