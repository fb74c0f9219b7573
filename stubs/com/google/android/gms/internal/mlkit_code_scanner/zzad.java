// Stand-in for an obfuscated class of play-services-code-scanner (the ML Kit family is a stand-in here): it builds the
// annotation that gives an encoded field its protobuf tag.
package com.google.android.gms.internal.mlkit_code_scanner;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class zzad {
    private int tag;

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ProtoTag {
        int tag();
    }

    public zzad zza(int fieldTag) {
        tag = fieldTag;
        return this;
    }

    public ProtoTag zzb() {
        final int fieldTag = tag;
        return new ProtoTag() {
            @Override
            public int tag() {
                return fieldTag;
            }

            @Override
            public Class<? extends Annotation> annotationType() {
                return ProtoTag.class;
            }

            @Override
            public String toString() {
                return "@ProtoTag(tag=" + fieldTag + ")";
            }
        };
    }
}
