/*
 * A fallback encoder whose encode writes nothing: it throws EncodingException naming the class of
 * the object it was given, reporting that no encoder exists for that type.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class zzam implements ObjectEncoder {
    public static final zzam zza = new zzam();

    private zzam() {
    }

    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object obj2) {
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        zzam fallbackEncoder = zzan.zzb;
        // For an anonymous or local class getCanonicalName returns null, which String.valueOf
        // turns into the word null, so the message ends in that word; a null obj fails earlier, at
        // getClass.
        String canonicalName = String.valueOf(obj.getClass().getCanonicalName());
        throw new EncodingException(canonicalName.length() != 0
                ? "Couldn't find encoder for type ".concat(canonicalName)
                : new String("Couldn't find encoder for type "));
    }
}
