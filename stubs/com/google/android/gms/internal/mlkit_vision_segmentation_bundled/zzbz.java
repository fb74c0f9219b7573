// Stand-in for an obfuscated class of ML Kit selfie segmentation (the ML Kit family is a stand-in here): the same
// protobuf-tag builder as mlkit_code_scanner.zzad, so its fields carry the zzad.ProtoTag the encoders read.
package com.google.android.gms.internal.mlkit_vision_segmentation_bundled;

import com.google.android.gms.internal.mlkit_code_scanner.zzad;

public final class zzbz extends zzad {
}
