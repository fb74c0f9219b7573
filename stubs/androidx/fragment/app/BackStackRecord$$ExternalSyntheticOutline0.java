// Stands for an R8 outline (in no published artifact) that the tree's encoders call: tags a field and builds it,
// as MainService$$ExternalSyntheticLambda66.buildIntFieldDescriptor does.
package androidx.fragment.app;

import com.google.firebase.encoders.FieldDescriptor;
import com.selvitro.backgroundcapturecamera.MainService$$ExternalSyntheticLambda66;

public final class BackStackRecord$$ExternalSyntheticOutline0 {
    public static FieldDescriptor m(int tag, FieldDescriptor.Builder builder) {
        return MainService$$ExternalSyntheticLambda66.buildIntFieldDescriptor(tag, builder);
    }
}
