// Stand-in for firebase-encoders' FieldDescriptor (its served versions have another ValueEncoderContext than the
// app's encoders implement, so the encoders family is a stand-in here): a field name with annotations describing
// how to encode it, such as its protobuf tag.
package com.google.firebase.encoders;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Annotation> properties;

    private FieldDescriptor(String name, Map<Class<?>, Annotation> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> type) {
        return (T) properties.get(type);
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        private final Map<Class<?>, Annotation> properties = new HashMap<>();

        Builder(String name) {
            this.name = name;
        }

        public Builder withProperty(Annotation property) {
            properties.put(property.annotationType(), property);
            return this;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(name, Collections.unmodifiableMap(new HashMap<>(properties)));
        }
    }
}
