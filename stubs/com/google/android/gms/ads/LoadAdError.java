// Stand-in for Google AdMob (play-services-ads; no served version has this API without a module Maven lacks).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
