/*
 * Receives product details for the in-app item and keeps the entry whose id equals SKU_ITEM. It
 * stores that entry both in skuDetailsList, which launchPurchaseFlow needs, and in the listener's
 * productDetails field. The listener is cast to GalleryActivity for that write.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

public final class PlayDonateClient$6 implements ProductDetailsResponseListener {
    public final PlayDonateClient donateClient;

    public PlayDonateClient$6(PlayDonateClient client) {
        donateClient = client;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        try {
            // An empty answer clears the listener's productDetails but leaves skuDetailsList as it
            // was. A null list throws, and the catch logs it.
            if (productDetailsList.size() == 0) {
                if(donateClient.donateClientListener != null){
                    ((GalleryActivity)donateClient.donateClientListener).productDetails = null;
                }
                if (donateClient.donateClientListener !=null) {
                    ((GalleryActivity)donateClient.donateClientListener).productDetails = null;
                }
            } else {
                for (ProductDetails im : productDetailsList) {
                    // The response code is checked for each entry; when it is not OK, nothing is
                    // stored.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (im.getProductId().equals(donateClient.SKU_ITEM)) {
                            donateClient.skuDetailsList = im;
                            if(donateClient.donateClientListener != null){
                                ((GalleryActivity)donateClient.donateClientListener).productDetails = im;
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            Log.e(donateClient.TAG, e.toString());
        }
    }
}
