/*
 * Encodes a Map.Entry by adding its key and then its value to the encoder context as two fields;
 * the private constructor leaves the static zza as the only instance.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

public final class zzak implements ObjectEncoder {
    public static final zzak zza = new zzak();

    private zzak() {
    }

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object obj2) throws IOException {
        Map.Entry entry = (Map.Entry) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        Charset charset = zzal.zza;
        // The key goes under zzal.zzb and the value under zzal.zzc, both handed to the context as
        // plain objects, so a null key or value is passed on unchanged.
        objectEncoderContext.add(zzal.zzb, entry.getKey());
        objectEncoderContext.add(zzal.zzc, entry.getValue());
    }
}
