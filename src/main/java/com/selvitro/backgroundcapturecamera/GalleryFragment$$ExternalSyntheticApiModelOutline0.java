/*
 * Wraps MediaStore.createTrashRequest for a list of content uris, always passing true so the items
 * are moved to the trash rather than restored.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.provider.MediaStore;

import java.util.ArrayList;

public final class GalleryFragment$$ExternalSyntheticApiModelOutline0 {
    public static PendingIntent createTrashRequest(ContentResolver contentResolver, ArrayList arrayList) {
        return MediaStore.createTrashRequest(contentResolver, arrayList, true);
    }
}
