// Stand-in for the Google consent SDK's form (com.google.ads.consent, not served here). A plain one: it has no web
// page to show, so it loads at once and, shown, closes with no choice made (the kept status stays as it was).
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public final class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
    }

    public void load() {
        if (privacyUrl == null) {
            if (listener != null) listener.onConsentFormError("No privacy policy URL");
            return;
        }
        loaded = true;
        if (listener != null) listener.onConsentFormLoaded();
    }

    public void show() {
        if (!loaded) {
            if (listener != null) listener.onConsentFormError("Consent form is not ready to be displayed");
            return;
        }
        if (listener != null) {
            listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), false);
        }
    }

    public static final class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener formListener) {
            listener = formListener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
