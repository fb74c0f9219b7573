/*
 * Serializes an AppInfoEvent for the Firebase encoders framework through one shared ObjectEncoder.
 * Each field has a FieldDescriptor built from its name and an integer passed to
 * FieldDescriptorHelper.buildIntFieldDescriptor, and the integers run from 1 to 14 with no gaps.
 * encode reads the event's getters and writes every descriptor to the ObjectEncoderContext in
 * ascending number order. The output therefore runs from appId (1) to optionalModuleVersion (14),
 * not in the alphabetical order the fields are declared in.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.selvitro.backgroundcapturecamera.FieldDescriptorHelper;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class AppInfoEncoder implements ObjectEncoder {
    /**
     * Shared stateless instance; the private constructor keeps other code from creating more.
     */
    public static final AppInfoEncoder INSTANCE = new AppInfoEncoder();
    /**
     * The descriptors are declared alphabetically, but their numbers are unique and cover 1 to 14,
     * and encode follows that numbering. A new field needs a number outside this set and a
     * matching add call in encode.
     */
    public static final FieldDescriptor apiKeyDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(7,
            FieldDescriptor.builder("apiKey"));
    public static final FieldDescriptor appIdDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(1,
            FieldDescriptor.builder("appId"));
    public static final FieldDescriptor appVersionDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(2,
            FieldDescriptor.builder("appVersion"));
    public static final FieldDescriptor buildLevelDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(13,
            FieldDescriptor.builder("buildLevel"));
    public static final FieldDescriptor firebaseProjectIdDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(3,
            FieldDescriptor.builder("firebaseProjectId"));
    public static final FieldDescriptor gcmSenderIdDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(6,
            FieldDescriptor.builder("gcmSenderId"));
    public static final FieldDescriptor isClearcutClientDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(10,
            FieldDescriptor.builder("isClearcutClient"));
    public static final FieldDescriptor isJsonLoggingDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(12,
            FieldDescriptor.builder("isJsonLogging"));
    public static final FieldDescriptor isStandaloneMlkitDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(11,
            FieldDescriptor.builder("isStandaloneMlkit"));
    public static final FieldDescriptor languagesDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(8,
            FieldDescriptor.builder("languages"));
    public static final FieldDescriptor mlSdkInstanceIdDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(9,
            FieldDescriptor.builder("mlSdkInstanceId"));
    public static final FieldDescriptor mlSdkVersionDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(4,
            FieldDescriptor.builder("mlSdkVersion"));
    public static final FieldDescriptor optionalModuleVersionDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(14,
            FieldDescriptor.builder("optionalModuleVersion"));
    public static final FieldDescriptor tfliteSchemaVersionDescriptor = FieldDescriptorHelper.buildIntFieldDescriptor(5,
            FieldDescriptor.builder("tfliteSchemaVersion"));

    /**
     * Expects obj to be an AppInfoEvent and encoderContext an ObjectEncoderContext; any other type
     * throws ClassCastException at the casts, before anything is written.
     */
    @Override // com.google.firebase.encoders.ObjectEncoder
    public final void encode(Object obj, Object encoderContext) throws IOException {
        AppInfoEvent appInfoEvent = (AppInfoEvent) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) encoderContext;
        objectEncoderContext.add(appIdDescriptor, appInfoEvent.getAppId());
        objectEncoderContext.add(appVersionDescriptor, appInfoEvent.getAppVersion());
        // firebaseProjectId, gcmSenderId and apiKey are never read from the event: encode always
        // passes null for these three descriptors, numbered 3, 6 and 7.
        objectEncoderContext.add(firebaseProjectIdDescriptor, (Object) null);
        objectEncoderContext.add(mlSdkVersionDescriptor, appInfoEvent.getMlSdkVersion());
        objectEncoderContext.add(tfliteSchemaVersionDescriptor, appInfoEvent.getTfliteSchemaVersion());
        objectEncoderContext.add(gcmSenderIdDescriptor, (Object) null);
        objectEncoderContext.add(apiKeyDescriptor, (Object) null);
        objectEncoderContext.add(languagesDescriptor, appInfoEvent.getLanguages());
        objectEncoderContext.add(mlSdkInstanceIdDescriptor, appInfoEvent.getMlSdkInstanceId());
        // The three boolean flags come from the event's is-getters and are written as numbers 10,
        // 11 and 12.
        objectEncoderContext.add(isClearcutClientDescriptor, appInfoEvent.isClearcutClient());
        objectEncoderContext.add(isStandaloneMlkitDescriptor, appInfoEvent.isStandaloneMlkit());
        objectEncoderContext.add(isJsonLoggingDescriptor, appInfoEvent.isJsonLogging());
        objectEncoderContext.add(buildLevelDescriptor, appInfoEvent.getBuildLevel());
        objectEncoderContext.add(optionalModuleVersionDescriptor, appInfoEvent.getOptionalModuleVersion());
    }

    private AppInfoEncoder() {
    }
}
