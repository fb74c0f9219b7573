package com.selvitro.backgroundcapturecamera.utils;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds and loads a consent form only when the status is UNKNOWN; other statuses, and update
 * failures, do nothing.
 */
public final class GdprConsentListener implements ConsentInfoUpdateListener {
    private final GdprHelper mHolder;

    public GdprConsentListener(GdprHelper holder) {
        mHolder = holder;
    }

    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (consentStatus == ConsentStatus.UNKNOWN) {
            GdprHelper holder = mHolder;
            // If the URL cannot be parsed, the form is built with a null privacy URL.
            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://www.app-vendor.example/PrivacyPolicybcc.html#Home");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The form offers personalized ads, non-personalized ads and an ad-free choice.
            holder.consentForm = new ConsentForm.Builder(holder.context, privacyUrl)
                    .withListener(new GdprConsentFormListener(mHolder))
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            // Loading is asynchronous; GdprConsentFormListener shows the form once it has loaded.
            holder.consentForm.load();
        }
    }

    @Override
    public void onFailedToUpdateConsentInfo(String errorDescription) {

    }
}
