package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import me.drakeet.support.toast.BadTokenListener;

/**
 * role picks the behaviour. 0 expects a MainService in target; any other value expects a
 * BabyMonitorFragment.
 */
public final class WearBigBitmapOrQrCodeListener implements OnSuccessListener, BadTokenListener {
    public final int role;
    public final Object target;

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        int i = this.role;
        Object obj4 = this.target;
        switch (i) {
            case 0: {
                MainService service = (MainService) obj4;
                Integer bitmapHash = (Integer) obj;
                boolean z = MainService.IS_ACTIVITY_RUNNING;
                // Clears the big-bitmap loading state with a success message; the hash is unused.
                service.ClearIsLoadingBigBMP("requestTranscriptionBigBitmap::Success");
                return;
            }
            default: {
                BabyMonitorFragment fragment = (BabyMonitorFragment) obj4;
                Barcode barcode = (Barcode) obj;
                fragment.getClass();
                try {
                    // getEmail() is null for QR codes that are not email type. The exception is
                    // caught and logged, and nothing is stored.
                    String string = barcode.getEmail().getAddress();
                    // commit() writes synchronously, so the stored code is on disk before the
                    // toast shows.
                    fragment.mSharedPreferences.edit().putString("QRCode", string).commit();
                    fragment.toastMe(string);
                    return;
                } catch (Exception e) {
                    Log.e("BccTAG", e.toString());
                    return;
                }
            }
        }
    }

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
        // When used as a toast listener, target must be a String or this cast throws.
        Log.e("failed toast", (String) this.target);
    }

    public WearBigBitmapOrQrCodeListener(int i, Object obj) {
        this.role = i;
        this.target = obj;
    }
}
