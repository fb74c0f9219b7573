// Stand-in for firebase-encoders' Encoder (the encoders family is a stand-in here, see FieldDescriptor): encodes a
// value into a context.
package com.google.firebase.encoders;

import java.io.IOException;

public interface Encoder<TValue, TContext> {
    void encode(TValue value, TContext context) throws IOException;
}
