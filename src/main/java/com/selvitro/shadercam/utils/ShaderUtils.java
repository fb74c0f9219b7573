/*
 * Loads a text asset, such as shader source, into one string by reading it line by line and ending
 * every line with '\n', so the result always has a trailing newline and an empty asset gives "".
 */
package com.selvitro.shadercam.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ShaderUtils {

    public static String getStringFromFileInAssets(final Context context,
                                                   final String filename)
            throws IOException {

        // The asset is opened from the app's AssetManager and read with the platform default
        // charset.
        final InputStream is = context.getAssets().open(filename);
        final BufferedReader br = new BufferedReader(new InputStreamReader(is));

        final StringBuilder sb = new StringBuilder();

        String currString = br.readLine();
        while (currString != null) {

            // readLine strips the line terminator, so '\n' is added back; "a\r\nb" comes out as
            // "a\nb\n".
            sb.append(currString).append('\n');
            currString = br.readLine();

        }

        is.close();

        return sb.toString();
    }

}
