/*
 * Turns the store's list of owned in-app purchases into IsSKUApproved on the shared
 * PlayDonateClient. The state becomes 2 when a verified, purchased entry contains SKU_ITEM, and 1
 * otherwise. Matching purchases that are not yet acknowledged are acknowledged along the way. Each
 * state change is followed by AckRes, which tells the listener once every needed result is known.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PlayDonateClient$4 implements PurchasesResponseListener {
    public final PlayDonateClient donateClient;

    public PlayDonateClient$4(PlayDonateClient client) {
        donateClient = client;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        try {
            final int responseCode = billingResult.getResponseCode();
            // Response codes other than OK and USER_CANCELED leave IsSKUApproved unchanged, and
            // AckRes is not called from here.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && purchases.size() != 0) {
                    for (Purchase purchase : purchases) {
                        // Entries whose signature check fails are skipped as if absent.
                        if (!donateClient.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            continue;
                        }
                        if (purchase.getProducts().contains(donateClient.SKU_ITEM)) {
                            final int ps1 = purchase.getPurchaseState();
                            // Pending and other purchase states do not count as owned.
                            if (ps1 == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    donateClient.acknowledgeNonConsumablePurchasesAsync(purchase);
                                }
                                donateClient.IsSKUApproved = 2;
                                donateClient.AckRes();
                            }
                        }
                    }
                    // Falls back to 1 only when nothing set the state, so a 2 from this loop or
                    // from an earlier purchase update is kept. For example, a list holding only
                    // another product id ends with 1.
                    if (donateClient.IsSKUApproved == 0){
                        donateClient.IsSKUApproved = 1;
                        donateClient.AckRes();
                    }
                } else {
                    donateClient.IsSKUApproved = 1;
                    donateClient.AckRes();
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                donateClient.IsSKUApproved = 1;
                donateClient.AckRes();
            }
        } catch (Exception e){
            // An exception, such as a missing token rejected by
            // acknowledgeNonConsumablePurchasesAsync, ends the handler and may leave AckRes
            // uncalled.
            Log.e(donateClient.TAG, e.toString());
        }
    }
}
