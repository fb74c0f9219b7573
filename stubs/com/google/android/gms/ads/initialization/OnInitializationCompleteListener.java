// Stand-in for Google AdMob (play-services-ads; no served version has this API without a module Maven lacks).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
