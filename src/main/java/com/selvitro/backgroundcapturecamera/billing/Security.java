/*
 * Checks purchase data against an RSA signature and builds a Base64 key string from literal
 * segments. GetKey joins three string constants in a fixed order, reversing two of them.
 * verifyPurchase decodes a Base64 X.509 RSA public key and checks a SHA1withRSA signature over the
 * signed data. Neither method keeps state between calls.
 */
package com.selvitro.backgroundcapturecamera.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying purchase signatures. This code is executed on the device.
 */
public final class Security {

    /**
     * The order of the appends below matters: the result is k1 reversed, then k3 unchanged, then
     * k2 reversed. Reversal works character by character, so a segment "abc" would contribute
     * "cba".
     */
    public static String GetKey() {

        StringBuffer newKey = new StringBuffer();

		String k1 = "9ki2ufOMX9IseFA8mvWs6rVr8EnAc2+d8NRobySMS1G/woEngeyx90zmdqtLRIWsxiwFUyXc0YCkmDHxAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM";

		String k2 = "BAQADIQrbl9HYsCEUxn6mBr8fqfpRcupJ+aDACOQNi3DP8sDXUzDYt493+9hOY9W/2ZIGOW3dpon9FlyYZfSe0F1P8NqRRbmYsD8heG6u";

		newKey.append(new StringBuffer(k1).reverse());

		String k3 = "CN4tQ4U6xteHGsV8Ay1q0QFswnOKzi6uWwrAGYifevM7Imqh2zGrFjHp96134spVxnZjRZJ3KSp48E8FdwRCSmOmnLPsnEZRCmL7vRNbleGDdaR5QufReQNThiYCLLyIuEVYUlxrauYm3WN7OdncU6fLByHgnE+lLrI";

		newKey.append(k3);

		newKey.append(new StringBuffer(k2).reverse());

		return  newKey.toString();

    }

    /** Tag for logs. */
    private static final String TAG = "BccTAG";

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if signature is valid.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // A null or empty argument fails fast with false, before any decoding; TextUtils.isEmpty
        // treats null and "" alike.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
        {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key;

        try {
            // An IllegalArgumentException from bad key Base64 is not caught here and reaches the
            // caller. Bad signature Base64, handled below, returns false instead.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e)
        {
            // A missing RSA provider is wrapped in an unchecked exception rather than being
            // reported as a failed check.
            throw new RuntimeException(e);
        }
        catch (InvalidKeySpecException e)
        {
            String msg = "Invalid key specification: " + e;
            Log.e(TAG, msg);
            // A key that decodes but is not a valid X.509 public key is reported through the
            // declared checked IOException, not as false.
            throw new IOException(msg);
        }

        byte[] signatureBytes;
        try
        {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Base64 decoding failed.");
            // A malformed signature counts as a failed verification, not as an error.
            return false;
        }

        try
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset. The check succeeds only if this produces
            // the same bytes that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }

        // InvalidKeyException and SignatureException are logged and fall through to here, so only
        // a successful verify returns true.
        return false;
    }
}
