package com.selvitro.backgroundcapturecamera.webrtccall;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.security.SecureRandom;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/** Creates a QR code from a random e-mail string, shows it and stores the string as this phone's code. */
public final class QrCreateClickListener implements View.OnClickListener {
    public final BabyPreferencesQRCreateAlertDialog owner;
    private static final SecureRandom RANDOM = new SecureRandom();

    public QrCreateClickListener(BabyPreferencesQRCreateAlertDialog owner) {
        this.owner = owner;
    }

    /**
     * The local part is a floored double from 1 to under 2e9. It prints as e.g. "5.0" or "1.5E9",
     * not as a plain integer.
     */
    @Override
    public final void onClick(View v) {
        /** To create the barcode with random email string*/
        String email = Math.floor(RANDOM.nextDouble() * 1.999999999E09 + 1.0) + "@gmail.test";
        try {
            //generating the bitmap of given email
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(email, BarcodeFormat.QR_CODE, 400, 400);
            owner.imageViewQrCode.setImageBitmap(bitmap);
            // Stored only after encoding succeeds, for the dialog (QRCodeEmail) and as this phone's own
            // room (QRCode). On failure the error is logged and the earlier codes are kept.
            owner.mSharedPreferences.edit().putString("QRCodeEmail", email).putString("QRCode", email).commit();
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());

        }

    }
}
