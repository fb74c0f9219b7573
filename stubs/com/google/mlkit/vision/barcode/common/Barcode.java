// Stand-in for the ML Kit code scanner (play-services-code-scanner; the ML Kit family is a stand-in here).
// A scanned code's raw text; its e-mail is read as zxing's result parser reads one: a bare address,
// mailto: or MATMSG:.
package com.google.mlkit.vision.barcode.common;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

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
        ParsedResult parsed = ResultParser.parseResult(new Result(rawValue, null, null, BarcodeFormat.QR_CODE));
        String[] to = parsed instanceof EmailAddressParsedResult ? ((EmailAddressParsedResult) parsed).getTos() : null;
        return to == null || to.length == 0 ? null : new Email(to[0]);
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
