package com.google.android.gms.internal.mlkit_linkfirebase;

/**
 * The details of one model download that ModelDownloadLogTask sets before attaching it to a
 * TelemetryEvent; each setter keeps its value.
 */
final class LogEventBuilder {
    int modelType;
    int modelSource;
    LanguageTags languages;
    Boolean isModelDownload;
    String modelHash;
    String modelVersion;
    String mlSdkInstanceId;
    int eventCode;
    long downloadDuration;

    void setModelType(int modelType) {
        this.modelType = modelType;
    }

    void setModelSource(int modelSource) {
        this.modelSource = modelSource;
    }

    void setLanguages(LanguageTags languages) {
        this.languages = languages;
    }

    void setIsModelDownload(Boolean isModelDownload) {
        this.isModelDownload = isModelDownload;
    }

    void setModelHash(String modelHash) {
        this.modelHash = modelHash;
    }

    void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    void setMlSdkInstanceId(String mlSdkInstanceId) {
        this.mlSdkInstanceId = mlSdkInstanceId;
    }

    void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    void setDownloadDuration(long downloadDuration) {
        this.downloadDuration = downloadDuration;
    }
}
