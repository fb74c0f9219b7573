/*
 * Data-transport Transformer that returns its input unchanged after casting it to byte[]; any
 * other input throws ClassCastException.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.android.datatransport.Transformer;

public final class ByteArrayPassthroughTransformer implements Transformer {
    public static final ByteArrayPassthroughTransformer INSTANCE = new ByteArrayPassthroughTransformer();

    @Override
    public final Object apply(Object obj) {
        return (byte[]) obj;
    }

    private ByteArrayPassthroughTransformer() {
    }
}
