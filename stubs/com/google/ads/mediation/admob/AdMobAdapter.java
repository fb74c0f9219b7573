// Stand-in for Google AdMob (play-services-ads; no served version has this API without a module Maven lacks).
// The AdMob network adapter, named as the key of its request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
