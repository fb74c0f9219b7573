// Stand-in for firebase-encoders' ObjectEncoder: encodes an object as named fields of an ObjectEncoderContext.
package com.google.firebase.encoders;

public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {
}
