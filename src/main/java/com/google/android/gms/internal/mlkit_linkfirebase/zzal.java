package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.android.gms.internal.mlkit_code_scanner.zzad;
import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Protobuf writer behind zzap and zzak: writes string and integer fields, each under the tag its
 * FieldDescriptor carries, to an output stream. A map entry is written as key (1) and value (2).
 */
final class zzal {
    static final Charset zza = Charset.forName("UTF-8");
    static final FieldDescriptor zzb = FieldDescriptorHelper.buildIntFieldDescriptor(1, FieldDescriptor.builder("key"));
    static final FieldDescriptor zzc = FieldDescriptorHelper.buildIntFieldDescriptor(2, FieldDescriptor.builder("value"));

    private final OutputStream out;

    zzal(OutputStream out) {
        this.out = out;
    }

    // Writes a string field; with skipDefault an empty string is left out, as protobuf leaves defaults out.
    final zzal zzc(FieldDescriptor field, String value, boolean skipDefault) throws IOException {
        if (value == null || (skipDefault && value.isEmpty())) {
            return this;
        }
        byte[] bytes = value.getBytes(zza);
        writeVarint(((long) tagOf(field) << 3) | 2);
        writeVarint(bytes.length);
        out.write(bytes);
        return this;
    }

    // Writes an integer field as a varint; with skipDefault a 0 is left out.
    final zzal zzd$2(FieldDescriptor field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        writeVarint((long) tagOf(field) << 3);
        writeVarint(value & 0xFFFFFFFFL);
        return this;
    }

    private static int tagOf(FieldDescriptor field) {
        zzad.ProtoTag tag = field.getProperty(zzad.ProtoTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("Field has no protobuf tag: " + field);
        }
        return tag.tag();
    }

    private void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
