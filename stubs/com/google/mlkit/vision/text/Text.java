// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition, not served here): the recognized text,
// its lines joined by newlines.
package com.google.mlkit.vision.text;

public final class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
