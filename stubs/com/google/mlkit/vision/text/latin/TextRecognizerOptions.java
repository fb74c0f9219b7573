// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition, not served here): the Latin-script options.
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
