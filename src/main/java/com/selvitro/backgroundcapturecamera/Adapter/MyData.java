/*
 * Static parallel arrays describing the four rows of the purchase list. Entry n of every array
 * belongs to the same row, so all arrays must keep the same length and order.
 * InAppSelectorAcitivty ties prices and click actions to these indexes: 0 one-time purchase, 1
 * subscription, 2 manage, 3 subscriptions center.
 */
package com.selvitro.backgroundcapturecamera.Adapter;

import com.selvitro.backgroundcapturecamera.R;

public final class MyData {

    public static final String[] nameArray     = { "One time purchase"
                                                 , "Buy monthly subscription"
                                                 , "Manage subscription"
                                                 , "Subscriptions center" };

    public static final String[] versionArray  = { "Pay once, unlimited features, no ads."
                                                 , "Unlimited features, no ads."
                                                 , "Manage this subscription"
                                                 , "General subscriptions center" };

    public static final Integer[] drawableArray={  R.drawable.ic_attach_money_black_24dp
                                                 , R.drawable.ic_subs
                                                 , R.drawable.ic_subs
                                                 , R.drawable.ic_subs};

    /**
     * Maps a row to its drawableArray slot; it is currently the identity mapping.
     */
    public static final Integer[] indexArray   ={0,1,2,3};
}
