/*
 * Converts an HTML string to styled Spanned text through the two-argument Html.fromHtml with a
 * fixed flags value.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.text.Html;
import android.text.Spanned;

public final /* synthetic */ class FifthFragment$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ Spanned toSpannedHtml(String text) {
        return Html.fromHtml(text, 63);
    }
}
