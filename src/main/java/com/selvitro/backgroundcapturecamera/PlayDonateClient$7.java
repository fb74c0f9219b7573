/*
 * Receives product details for the subscription and looks only at the first entry. It stores that
 * entry in skuDetailsListSUB, for launchPurchaseSUBFlow, only when the first pricing phase of its
 * first offer bills monthly.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

public final class PlayDonateClient$7 implements ProductDetailsResponseListener {
    public final PlayDonateClient donateClient;

    public PlayDonateClient$7(PlayDonateClient client) {
        donateClient = client;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        try {
            if (productDetailsList.size() != 0) {
                // The formatted price is read and discarded. The lookup chain throws when the
                // first product has no offers or phases, which ends the method through the catch
                // without storing anything.
                productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                ProductDetails im = productDetailsList.get(0);
                if (im != null){
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // "P1M" is the ISO 8601 period of one month; any other period leaves
                        // skuDetailsListSUB unset.
                        if(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod().equals("P1M")){
                            donateClient.skuDetailsListSUB = im;
                        }
                    }
                }
            }
        }catch (Exception e) {
            Log.e(donateClient.TAG, "TEST::queryProduct::SUBS::" + e.toString());
        }
    }
}
