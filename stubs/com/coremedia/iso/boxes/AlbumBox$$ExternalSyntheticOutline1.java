// Stands in for an R8-generated outline (no published artifact has it): R8 moved the app's "log a message and the
// exception's text" lines into a static helper named after a class of the mp4parser library.
package com.coremedia.iso.boxes;

import android.util.Log;

public final class AlbumBox$$ExternalSyntheticOutline1 {
    private AlbumBox$$ExternalSyntheticOutline1() {
    }

    public static void m(Exception e, StringBuilder message, String tag) {
        message.append(e.getMessage());
        Log.e(tag, message.toString());
    }
}
