package com.android.billingclient.api;

/** Test code only: a store answer the billing stand-in never gives by itself. */
public final class TestBilling {
    private TestBilling() {
    }

    public static BillingResult ok() {
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
