/*
 * Immutable pair of a display name, shown in the adapter's rows, and an int stored as mFilter.
 */
package com.selvitro.backgroundcapturecamera.filterOES;

public final class videoeditor_opengl_item {
    public final String name;
    public final int mFilter;

    public videoeditor_opengl_item(
            String name, int filter) {
        this.name = name;
        this.mFilter = filter;
    }
}
