/*
 * Connection listener for a PlayDonateClient's billing client. Once setup finishes, it asks the
 * store for product details and for what the user already owns, and passes each answer to a
 * separate callback. Details go to PlayDonateClient$6 for the in-app item and to
 * PlayDonateClient$7 for the subscription. Owned in-app items and subscriptions go to
 * PlayDonateClient$4 and PlayDonateClient$5, which set the approval states and call AckRes. All
 * four queries are asynchronous, so their answers may arrive in any order.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

public final class PlayDonateClient$1 implements BillingClientStateListener {
    public final PlayDonateClient donateClient;

    public PlayDonateClient$1(PlayDonateClient client) {
        donateClient = client;
    }

    /**
     * A lost connection is ignored here: no reconnect is attempted and no state is reset.
     */
    @Override
    public final void onBillingServiceDisconnected() {
    }

    @Override
    public final void onBillingSetupFinished(BillingResult setupBillingResult) {
        // The setup result's response code is not checked; the queries run whenever the billing
        // client exists.
        if (donateClient.billingClient != null) {
            try{
                ArrayList<QueryProductDetailsParams.Product> productList1 = new ArrayList<>();
                productList1.add(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(donateClient.SKU_ITEM).setProductType(ProductType.INAPP).build());
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList1).build();
                donateClient.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new PlayDonateClient$6(donateClient));
                // Subscription details are queried only when the subscription id is non-null and
                // non-empty.
                if(donateClient.SKU_ITEM_SUBSRIBE != null) {
                    if (!donateClient.SKU_ITEM_SUBSRIBE.equals("")) {
                        ArrayList<QueryProductDetailsParams.Product> productList1SUBS = new ArrayList<>();
                        productList1SUBS.add(
                                QueryProductDetailsParams.Product.newBuilder().setProductId(donateClient.SKU_ITEM_SUBSRIBE).setProductType(ProductType.SUBS).build());
                        QueryProductDetailsParams queryProductDetailsSUBSParams = QueryProductDetailsParams.newBuilder().setProductList(productList1SUBS).build();
                        donateClient.billingClient.queryProductDetailsAsync(queryProductDetailsSUBSParams, new PlayDonateClient$7(donateClient));
                    }
                }
            } catch (Exception e) {
                Log.e(donateClient.TAG, e.toString());
            }
        }
        // Owned purchases are queried in their own try block, so an exception while building the
        // detail queries does not stop them. Subscription purchases are queried even without a
        // subscription id, and AckRes then ignores IsSUBSApproved.
        if (donateClient.billingClient != null) {
            try {
                donateClient.billingClient.queryPurchasesAsync(ProductType.INAPP, new PlayDonateClient$4(donateClient));
                donateClient.billingClient.queryPurchasesAsync(ProductType.SUBS, new PlayDonateClient$5(donateClient));
            } catch (Exception e) {
                Log.e(donateClient.TAG, e.toString());
            }
        }
    }
}
