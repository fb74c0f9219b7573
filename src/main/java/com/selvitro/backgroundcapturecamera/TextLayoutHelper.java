/*
 * Static wrapper that sets whether a StaticLayout builder adds font padding.
 */
package com.selvitro.backgroundcapturecamera;

import android.text.StaticLayout;

public final class TextLayoutHelper {
    public static void setIncludePad(StaticLayout.Builder b, boolean include) {
        b.setIncludePad(include);
    }
}
