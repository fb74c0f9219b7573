/*
 * Keeps a shrink factor capped at 1 that updateScale multiplies by each step, and getScale reports
 * how far the factor lies below 1, with type code 0.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler.scale;

/**
 * The scale down object.
 *
 */
public final class ScaleDown implements Scale {

    public float scale;

    @Override
    public final float getScale() {
        return 1f - scale;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final String toString() {
        return "{ scale: " + "down" + ", scale: " + scale + " }";
    }

    @SuppressWarnings("ParameterHidesMemberVariable")
    @Override
    public final void updateScale(final float scale) {
        // Example: a factor of 0.8 times a step of 0.5 gives 0.4, so getScale then returns 0.6.
        this.scale *= scale;
        if (this.scale > 1f) {
            this.scale = 1f;
        }
    }
}
