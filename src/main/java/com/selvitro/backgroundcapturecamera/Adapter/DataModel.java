/*
 * Immutable row of the purchase list: title, subtitle, drawable resource id and price text, all
 * shown by CustomAdapter.
 */
package com.selvitro.backgroundcapturecamera.Adapter;

public final class DataModel {

    public final String name;
    public final String version;
    public final int    image;
    public final String price;

    public DataModel(final String name, final String version, final int image, final String price) {
        this.name    = name;
        this.version = version;
        this.price   = price;
        this.image   = image;
    }

}
