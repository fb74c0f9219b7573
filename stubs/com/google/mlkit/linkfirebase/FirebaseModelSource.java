// Stand-in for ML Kit's Firebase model source (com.google.mlkit:linkfirebase, not served here): a custom model
// hosted under a name.
package com.google.mlkit.linkfirebase;

import com.google.mlkit.common.model.RemoteModelSource;

public class FirebaseModelSource extends RemoteModelSource {
    FirebaseModelSource(String modelName) {
        super(modelName);
    }

    public static class Builder {
        private final String modelName;

        public Builder(String modelName) {
            this.modelName = modelName;
        }

        public FirebaseModelSource build() {
            return new FirebaseModelSource(modelName);
        }
    }
}
