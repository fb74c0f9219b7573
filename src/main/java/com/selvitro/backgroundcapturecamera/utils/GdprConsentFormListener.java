package com.selvitro.backgroundcapturecamera.utils;

import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

final class GdprConsentFormListener extends ConsentFormListener {
    private final GdprHelper mHolder;

    GdprConsentFormListener(GdprHelper holder) {
        mHolder = holder;
    }

    @Override
    public void onConsentFormLoaded() {
        // Called only after load() completes, so consentForm is already set.
        mHolder.consentForm.show();
    }


    @Override
    public void onConsentFormClosed(
            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        // Unboxing throws if userPrefersAdFree is null. Choosing ad-free opens this app's store
        // page.
        if (userPrefersAdFree) {
            GdprHelper holder = mHolder;
            Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selvitro.backgroundcapturecamera"));
            holder.context.startActivity(goToMarket1);
        }
    }
}
