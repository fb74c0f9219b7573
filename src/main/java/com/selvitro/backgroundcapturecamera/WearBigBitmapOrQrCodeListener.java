package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import me.drakeet.support.toast.BadTokenListener;

/**
 * $r8$classId picks the behaviour. 0 expects a MainService in f$0; any other value expects a
 * BabyMonitorFragment.
 */
public final class WearBigBitmapOrQrCodeListener implements OnSuccessListener, BadTokenListener {
    public final int $r8$classId;
    public final Object f$0;

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        int i = this.$r8$classId;
        Object obj4 = this.f$0;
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
        // When used as a toast listener, f$0 must be a String or this cast throws.
        Log.e("failed toast", (String) this.f$0);
    }

    public WearBigBitmapOrQrCodeListener(int i, Object obj) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }
}
