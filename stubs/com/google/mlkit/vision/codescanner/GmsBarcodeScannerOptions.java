// Stand-in for the ML Kit code scanner (play-services-code-scanner; the ML Kit family is a stand-in here).
package com.google.mlkit.vision.codescanner;

public final class GmsBarcodeScannerOptions {
    private final int formats;

    private GmsBarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public static final class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) {
                formats |= f;
            }
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions(formats);
        }
    }
}
