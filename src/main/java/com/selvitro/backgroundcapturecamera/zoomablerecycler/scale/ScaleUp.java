/*
 * Keeps a zoom factor clamped between 1 and 2 that updateScale multiplies by each step, and
 * getScale reports how far the factor lies above 1, with type code 1.
 */
package com.selvitro.backgroundcapturecamera.zoomablerecycler.scale;

/**
 * The scale up object.
 *
 */
public final class ScaleUp implements Scale {

    public float scale;

    @Override
    public final float getScale() {
        return scale - 1f;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final String toString() {
        return "{ scale: " + "up" + ", scale: " + scale + " }";
    }

    @SuppressWarnings("ParameterHidesMemberVariable")
    @Override
    public final void updateScale(final float scale) {
        // Example: 1.5 times 1.6 is 2.4, which is clamped to 2, so getScale then returns 1.
        this.scale *= scale;
        if (this.scale > 2f) {
            this.scale = 2f;
        }
        if (this.scale < 1f) {
            this.scale = 1f;
        }
    }
}
