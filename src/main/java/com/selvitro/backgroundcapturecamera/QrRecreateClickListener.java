/*
 * Makes a fresh random id on each click, derives the signalling room names and QR images from it,
 * and stores it in preferences under "QRCode". The base id always drives the first room and code.
 * A tile count above one adds the "2" room and code, and above two adds "3" and "4". Every room
 * name is the id plus its suffix plus "camera4".
 */
package com.selvitro.backgroundcapturecamera;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient2;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient3;
import com.selvitro.backgroundcapturecamera.webrtccall.SignallingClient4;

import java.security.SecureRandom;

public final class QrRecreateClickListener implements View.OnClickListener {
    private final TvWebRTCFragment fragment;

    public QrRecreateClickListener(TvWebRTCFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The generated id names the signalling room, so it comes from a secure generator
        fragment.email = Math.floor((1.999999999E9 * new SecureRandom().nextDouble() + 1.0)) + "@gmail.test";
        SignallingClient.getInstance().roomName = fragment.email + "camera4";
        fragment.mSharedPreferences.edit().putString("QRCode", fragment.email).apply();
        Bitmap qr = TvWebRTCFragment.generateQR(fragment.email);
        fragment.imgQR.setImageBitmap(qr);
        // A failure while setting the extra tiles is only logged, so the base room and QR stay
        // updated and the toast still shows.
        try {
            if (fragment.numberOfTiles > 1) {
                SignallingClient2.getInstance().roomName = fragment.email + "2" + "camera4";
                qr = TvWebRTCFragment.generateQR(fragment.email + "2");
                fragment.imgQR2.setImageBitmap(qr);
            }
            if (fragment.numberOfTiles > 2) {
                SignallingClient3.getInstance().roomName = fragment.email + "3" + "camera4";
                qr = TvWebRTCFragment.generateQR(fragment.email + "3");
                fragment.imgQR3.setImageBitmap(qr);

                SignallingClient4.getInstance().roomName = fragment.email + "4" + "camera4";
                qr = TvWebRTCFragment.generateQR(fragment.email + "4");
                fragment.imgQR4.setImageBitmap(qr);
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
        fragment.toastMeVeryShort("QR Code recreated - scan again to connect");
    }
}
