/*
 * Turns the store's list of owned subscriptions into IsSUBSApproved on the shared
 * PlayDonateClient, then calls AckRes. Unlike the in-app handler, it checks the list before the
 * response code and does not match entries against the subscription id. Any verified, purchased
 * subscription gives 2. An empty or null list gives 1 whatever the response code.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PlayDonateClient$5 implements PurchasesResponseListener {
    public final PlayDonateClient donateClient;

    public PlayDonateClient$5(PlayDonateClient client) {
        donateClient = client;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (purchases != null && purchases.size() != 0) {
                final int responseCode = billingResult.getResponseCode();
                // With OK but no verified purchased entry, IsSUBSApproved keeps its value and
                // AckRes is not called from here.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (!donateClient.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            continue;
                        }
                        final int purchaseState = purchase.getPurchaseState();
                        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // An empty getProducts() list throws here and ends the loop through the catch.
                            purchase.getProducts().get(0);
                            // Acknowledges the subscription if needed before it is counted as
                            // owned.
                            if (!purchase.isAcknowledged()) {
                                donateClient.acknowledgeNonConsumablePurchasesAsync(purchase);
                            }
                            donateClient.IsSUBSApproved = 2;
                            donateClient.AckRes();
                        }
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    donateClient.IsSUBSApproved = 1;
                    donateClient.AckRes();
                }
            } else {
                donateClient.IsSUBSApproved = 1;
                donateClient.AckRes();
            }
        } catch (Exception e){
            Log.e(donateClient.TAG, e.toString());
        }
    }
}
