// Stand-in for the ML Kit code scanner (play-services-code-scanner; the ML Kit family is a stand-in here).
// A scanned code's raw text; an e-mail code (mailto: or MATMSG:) gives its address.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_AZTEC = 4096;
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /** Null unless the code holds an e-mail. */
    public Email getEmail() {
        if (rawValue == null) {
            return null;
        }
        String lower = rawValue.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("mailto:")) {
            String address = rawValue.substring(7);
            int query = address.indexOf('?');
            return new Email(query >= 0 ? address.substring(0, query) : address);
        }
        if (lower.startsWith("matmsg:")) {
            for (String part : rawValue.substring(7).split(";")) {
                if (part.toUpperCase(java.util.Locale.ROOT).startsWith("TO:")) {
                    return new Email(part.substring(3));
                }
            }
        }
        return null;
    }

    public static class Email {
        private final String address;

        Email(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }
}
