/*
 * An OutputStream that keeps none of the bytes written to it and only adds their count to zza, so
 * zza holds the total number of bytes passed in since construction.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import java.io.OutputStream;

final class zzag extends OutputStream {
    public long zza = 0;

    public zzag() {
    }

    @Override // java.io.OutputStream
    public final void write(int b) {
        this.zza++;
    }

    @Override // java.io.OutputStream
    public final void write(byte[] buffer) {
        this.zza += (long) buffer.length;
    }

    @Override // java.io.OutputStream
    public final void write(byte[] buffer, int offset, int length) {
        if (offset < 0 || offset > buffer.length || length < 0) {
            throw new IndexOutOfBoundsException();
        }
        // A negative end catches int overflow: with a 2-byte buffer, offset 1 and length
        // Integer.MAX_VALUE pass the first check but wrap end below zero, so the range is
        // rejected.
        int end = offset + length;
        if (end > buffer.length || end < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.zza += (long) length;
    }
}
