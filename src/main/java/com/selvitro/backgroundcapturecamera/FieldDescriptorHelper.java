package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import com.google.android.gms.internal.mlkit_code_scanner.zzad;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.encoders.FieldDescriptor;

import me.drakeet.support.toast.BadTokenListener;

public final class FieldDescriptorHelper implements OnSuccessListener, BadTokenListener {

    /**
     * Builds a field descriptor carrying the given int as its tag property.
     */
    public static FieldDescriptor buildIntFieldDescriptor(int i, FieldDescriptor.Builder builder) {
        zzad tagBuilder = new zzad();
        tagBuilder.zza(i);
        return builder.withProperty(tagBuilder.zzb()).build();
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        Integer bitmapHash = (Integer) obj;
        boolean z = MainService.IS_ACTIVITY_RUNNING;
    }

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast) {
    }
}
