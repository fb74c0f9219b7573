package com.selvitro.videoeditor.logger;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns Serializable objects (the camera managers' lists of cameras, profiles and focus modes)
 * into a Base64 string that fits in a string preference, and back.
 */
public final class AndroidLogger {

    /**
     * Java serialization of the object as Base64; null when it can't be written.
     */
    public static String serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("BccTAG", "AndroidLogger::serialize " + e);
            return null;
        }
    }

    /**
     * The object serialize wrote; null when the string is missing, empty or can't be read back, so
     * callers rebuild their lists.
     */
    public static Object deserialize(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e("BccTAG", "AndroidLogger::deserialize " + e);
            return null;
        }
    }
}
