/*
 * Static helpers for MainService commands. postStartCommand wraps a command intent in
 * MainService's inner OnStartCommandThread and queues it on the given handler.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.internal.mlkit_vision_segmentation_bundled.zzbz;
import com.google.firebase.encoders.FieldDescriptor;

public final class BabyMonitorHelper {


    public static void postStartCommand(MainService aMainService, Intent aIntent,Handler aHandler) {

        // postAtFrontOfQueue makes the command run before any message already waiting on that
        // handler.
        aHandler.postAtFrontOfQueue(aMainService.new OnStartCommandThread(aIntent));

    }

    public static FieldDescriptor.Builder buildField(int key, FieldDescriptor.Builder protoField,String aField) {
        zzbz protoTag;
        protoTag = new zzbz();
        protoTag.zza(key);
        protoField.withProperty(protoTag.zzb()).build();
        protoField =FieldDescriptor.builder(aField);
        return protoField;
    }
}
