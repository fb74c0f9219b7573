/*
 * Wraps the Play Billing client for one in-app item and an optional subscription, and reports to a
 * listener whether each is owned. The connection callback queries product details and owned
 * purchases. Product details are stored in skuDetailsList and skuDetailsListSUB for the two launch
 * methods. Owned purchases set IsSKUApproved and IsSUBSApproved. Purchases made later arrive in
 * onPurchasesUpdated, which sets the same states. Every path that changes a state calls AckRes,
 * which forwards the result to the listener once the required states are known.
 */
package com.selvitro.backgroundcapturecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.selvitro.backgroundcapturecamera.billing.Security;

import java.util.ArrayList;
import java.util.List;

final public class PlayDonateClient implements PurchasesUpdatedListener {
    /**
     * In-app state: 0 until known, 1 when checked and not owned, 2 when owned.
     */
    public int IsSKUApproved;
    /**
     * Subscription state, using the same values as IsSKUApproved.
     */
    public int IsSUBSApproved;
    public BillingClient billingClient;
    /**
     * Details of the in-app item, set by PlayDonateClient$6 and used by launchPurchaseFlow.
     */
    public ProductDetails skuDetailsList;
    /**
     * Details of the monthly subscription, set by PlayDonateClient$7 and used by
     * launchPurchaseSUBFlow together with its first offer token.
     */
    public ProductDetails skuDetailsListSUB;
    public DonateClientListener donateClientListener;
    public Activity activity;
    public String TAG;
    public String SKU_ITEM;
    /**
     * An empty value means no subscription is offered: its details are not queried, and AckRes
     * waits for the in-app state only.
     */
    public String SKU_ITEM_SUBSRIBE;

    /**
     * Connects to the store; PlayDonateClient$1 then queries the products and what is owned, and
     * the answers reach the listener through AckRes.
     */
    public PlayDonateClient(Activity activity, DonateClientListener listener, String skuItem, String skuItemSubscribe) {
        this.activity = activity;
        this.donateClientListener = listener;
        this.TAG = "BccTAG";
        this.SKU_ITEM = skuItem;
        this.SKU_ITEM_SUBSRIBE = skuItemSubscribe;
        // Registering this object as the listener routes new purchases to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new PlayDonateClient$1(this));
    }
    /**
     * Passes the states to the listener's acknowledgedPurchase as two ownership flags. With a
     * subscription id, both states must be positive. For example, IsSKUApproved 2 with
     * IsSUBSApproved 0 waits, and a later IsSUBSApproved of 1 sends (true, false). Without a
     * subscription id, only IsSKUApproved must be positive. A negative state sends (false, false)
     * at once.
     */
    public final void AckRes() {
        if (IsSKUApproved >= 0 && IsSUBSApproved >= 0) {
            if (!SKU_ITEM_SUBSRIBE.equals("")) {
                if (IsSKUApproved > 0 && IsSUBSApproved > 0 && donateClientListener !=null) {
                    ((GalleryActivity)donateClientListener).acknowledgedPurchase(IsSKUApproved == 2, IsSUBSApproved == 2);
                }
            } else {
                if (IsSKUApproved > 0 && donateClientListener != null) {
                    ((GalleryActivity)donateClientListener).acknowledgedPurchase(IsSKUApproved == 2, false);
                }
            }
        } else {
            if (donateClientListener != null) {
                ((GalleryActivity)donateClientListener).acknowledgedPurchase(false, false);
            }
        }
    }
    /**
     * Has no methods; every use casts the listener to GalleryActivity.
     */
    public interface DonateClientListener {
    }
    @SuppressLint("SwitchIntDef")
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            int responseCode = billingResult.getResponseCode();
            // A null list leaves all states unchanged.
            if (purchases == null)
                return;
            // Other response codes, such as a cancelled purchase flow, leave the states unchanged.
            if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                for (Purchase purchase : purchases) {
                    // A purchase that fails the signature check ends the handler, so purchases
                    // after it in the list are not processed.
                    if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        purchase.toString();
                        return;
                    }
                    // Only purchases not yet acknowledged are handled; an already acknowledged one
                    // changes no state here.
                    if (!purchase.isAcknowledged()) {
                        final int ps1 = purchase.getPurchaseState();
                        if (ps1 == Purchase.PurchaseState.PURCHASED) {
                            acknowledgeNonConsumablePurchasesAsync(purchase);
                            try {
                                // If the first entry of getProducts() is not the subscription id, or the
                                // lookup throws, the purchase counts as the in-app item.
                                if (purchase.getProducts().get(0).equals(SKU_ITEM_SUBSRIBE)) {
                                    IsSUBSApproved = 2;
                                } else {
                                    IsSKUApproved = 2;
                                }
                            } catch (Exception ex1) {
                                Log.e(TAG, ex1.toString());
                                IsSKUApproved = 2;
                            }
                            AckRes();
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Delegates to Security.verifyPurchase with the key from Security.GetKey. Any exception counts
     * as an invalid signature, so the purchase is skipped.
     */
    public final boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(Security.GetKey(), signedData, signature);
        } catch (Exception e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e.toString());
            return false;
        }
    }
    /**
     * Throws IllegalArgumentException when the purchase has no token; each caller's catch logs it.
     */
    public final void acknowledgeNonConsumablePurchasesAsync(final Purchase nonConsumables) {
        String X = nonConsumables.getPurchaseToken();
        if (X == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        // The acknowledgement result is ignored, and nothing here retries a failed
        // acknowledgement.
        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {}
        };
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(X).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }
    /**
     * Starts buying the in-app item from skuDetailsList, which PlayDonateClient$6 must have filled
     * first. Any exception is logged and swallowed.
     */
    public final void launchPurchaseFlow() {
        try {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetailsList).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Starts the subscription purchase using the first offer token of skuDetailsListSUB. If
     * PlayDonateClient$7 has stored no details, reading the offers throws a NullPointerException,
     * which is logged.
     */
    public final void launchPurchaseSUBFlow() {
        try {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(skuDetailsListSUB).setOfferToken(skuDetailsListSUB.getSubscriptionOfferDetails().get(0).getOfferToken()).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
