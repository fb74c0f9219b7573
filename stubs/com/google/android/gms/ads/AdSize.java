// Stand-in for Google AdMob (play-services-ads; no served version has this API without a module Maven lacks).
// A banner size in dp; the adaptive one is as wide as asked and about a seventh of that high, 50 to 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width / 7)));
    }
}
