// Stand-in for the Google consent SDK (com.google.ads.consent, not served here). A plain one: there is no consent
// server, so an update answers with the status kept on this device (UNKNOWN until a form sets one).
package com.google.ads.consent;

import android.content.Context;

public final class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public synchronized ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher ids");
            return;
        }
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public synchronized void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
    }
}
