/*
 * Transformer that passes a byte[] payload through as is; a non-byte[] argument fails the cast
 * with ClassCastException.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.android.datatransport.Transformer;

public final class ByteArrayTransformer implements Transformer {
    public static final ByteArrayTransformer INSTANCE = new ByteArrayTransformer();

    @Override
    public final Object apply(Object obj) {
        return (byte[]) obj;
    }

    private ByteArrayTransformer() {
    }
}
