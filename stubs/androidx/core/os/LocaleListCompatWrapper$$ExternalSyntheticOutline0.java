// Stands for an R8 outline (in no published artifact) that the tree's AppInfoEncoder calls: tags a field and builds
// it, as FieldDescriptorHelper.buildIntFieldDescriptor does.
package androidx.core.os;

import com.google.firebase.encoders.FieldDescriptor;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

public final class LocaleListCompatWrapper$$ExternalSyntheticOutline0 {
    public static FieldDescriptor m$1(int tag, FieldDescriptor.Builder builder) {
        return FieldDescriptorHelper.buildIntFieldDescriptor(tag, builder);
    }
}
