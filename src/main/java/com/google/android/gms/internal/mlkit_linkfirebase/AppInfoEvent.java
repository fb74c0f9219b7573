package com.google.android.gms.internal.mlkit_linkfirebase;

import java.util.List;

/**
 * The app and SDK details that AppInfoEncoder writes, read through the getters it calls.
 */
final class AppInfoEvent {
    String appId;
    String appVersion;
    String mlSdkVersion;
    String tfliteSchemaVersion;
    List<String> languages;
    String mlSdkInstanceId;
    boolean clearcutClient;
    boolean standaloneMlkit;
    boolean jsonLogging;
    String buildLevel;
    String optionalModuleVersion;

    String getAppId() {
        return appId;
    }

    String getAppVersion() {
        return appVersion;
    }

    String getMlSdkVersion() {
        return mlSdkVersion;
    }

    String getTfliteSchemaVersion() {
        return tfliteSchemaVersion;
    }

    List<String> getLanguages() {
        return languages;
    }

    String getMlSdkInstanceId() {
        return mlSdkInstanceId;
    }

    boolean isClearcutClient() {
        return clearcutClient;
    }

    boolean isStandaloneMlkit() {
        return standaloneMlkit;
    }

    boolean isJsonLogging() {
        return jsonLogging;
    }

    String getBuildLevel() {
        return buildLevel;
    }

    String getOptionalModuleVersion() {
        return optionalModuleVersion;
    }
}
