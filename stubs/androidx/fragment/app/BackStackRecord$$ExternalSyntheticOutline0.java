// Stands for an R8 outline (in no published artifact) that the tree's encoders call: tags a field and builds it,
// as FieldDescriptorHelper.buildIntFieldDescriptor does.
package androidx.fragment.app;

import com.google.firebase.encoders.FieldDescriptor;
import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

public final class BackStackRecord$$ExternalSyntheticOutline0 {
    public static FieldDescriptor m(int tag, FieldDescriptor.Builder builder) {
        return FieldDescriptorHelper.buildIntFieldDescriptor(tag, builder);
    }
}
