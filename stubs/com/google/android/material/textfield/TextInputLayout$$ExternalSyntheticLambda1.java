// Stands for an R8 outline (in no published artifact) that the tree's encoders call: tags and builds one field, then
// starts the builder of the next, as BabyMonitorHelper.buildField does.
package com.google.android.material.textfield;

import com.google.firebase.encoders.FieldDescriptor;
import com.selvitro.backgroundcapturecamera.BabyMonitorHelper;

public final class TextInputLayout$$ExternalSyntheticLambda1 {
    public static FieldDescriptor.Builder m(int tag, FieldDescriptor.Builder builder, String nextName) {
        return BabyMonitorHelper.buildField(tag, builder, nextName);
    }
}
