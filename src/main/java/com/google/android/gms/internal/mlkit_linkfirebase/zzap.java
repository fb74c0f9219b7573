/*
 * A single-use value context that forwards one string or boolean to the zzal writer in zzd, tagged
 * with the field in zzc and the flag in zzb, and refuses any further value.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class zzap implements ValueEncoderContext {
    public final zzal zzd;
    /**
     * Set by the first add and never cleared here, so each instance takes at most one value; a
     * second add of either kind throws EncodingException.
     */
    public boolean zza = false;
    public boolean zzb = false;
    public FieldDescriptor zzc;

    public zzap(zzal protoWriter) {
        this.zzd = protoWriter;
    }

    @Override
    public final ValueEncoderContext add(String str) throws IOException {
        if (!this.zza) {
            this.zza = true;
            this.zzd.zzc(this.zzc, str, this.zzb);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override
    public final ValueEncoderContext add(boolean z) throws IOException {
        if (!this.zza) {
            this.zza = true;
            // true is sent as 1 and false as 0, using whatever zzc and zzb hold at the moment add
            // is called.
            this.zzd.zzd$2(this.zzc, z ? 1 : 0, this.zzb);
            return this;
        }
        throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
}
