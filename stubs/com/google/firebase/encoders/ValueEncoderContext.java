// Stand-in for firebase-encoders' ValueEncoderContext: receives the single value a value encoder writes. The served
// versions declare seven abstract add methods; the tree's context implements the String and boolean ones.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ValueEncoderContext {
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}
