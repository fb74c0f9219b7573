// Stand-in for firebase-encoders' ObjectEncoderContext: receives the fields an ObjectEncoder writes.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;
}
