// Stands in for an R8-generated outline (no published artifact has it): R8 moved the app's
// "store one string setting" lines into a static helper named after a class of Play Billing.
package com.google.android.gms.internal.play_billing;

import android.content.SharedPreferences;

public final class zzgf$$ExternalSyntheticOutline0 {
    private zzgf$$ExternalSyntheticOutline0() {
    }

    public static void m(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
