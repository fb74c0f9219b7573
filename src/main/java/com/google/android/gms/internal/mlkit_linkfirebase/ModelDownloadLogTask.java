/*
 * Runnable that builds and sends the telemetry record for a model download. run marks the
 * TelemetryEvent as MODEL_DOWNLOAD and fills a LogEventBuilder from the ModelDownloadManager's
 * model type, source and download duration, the ModelDescriptor2 hash, and device language tags
 * cached statically on ModelDownloadManager. It then attaches a descriptor from
 * ModelDescriptorFactory and hands the event to the manager's telemetryLogger. The version and
 * instance id come from the manager's tasks when those succeeded; otherwise run looks them up
 * synchronously.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.common.internal.LibraryVersion;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.CommonUtils;

public final class ModelDownloadLogTask implements Runnable {
    public final ModelDownloadManager task;
    public final TelemetryEvent listener;
    public final ModelDescriptor2 metadataSource;
    public final RemoteModel remoteModel;

    /**
     * Captures the manager, the event to fill, the model metadata and the remote model; all work
     * happens later in run.
     */
    public ModelDownloadLogTask(ModelDownloadManager modelDownloadManager, TelemetryEvent telemetryEvent, ModelDescriptor2 modelDescriptor2, RemoteModel remoteModel, byte[] marker) {
        this.task = modelDownloadManager;
        this.listener = telemetryEvent;
        this.metadataSource = modelDescriptor2;
        this.remoteModel = remoteModel;
    }

    @Override
    public final void run() {
        String version;
        ModelDownloadManager modelDownloadManager = this.task;
        TelemetryEvent telemetryEvent = this.listener;
        ModelDescriptor2 modelDescriptor2 = this.metadataSource;
        RemoteModel remoteModel = this.remoteModel;
        telemetryEvent.setEventType(ModelEventType.MODEL_DOWNLOAD);
        String modelHash = modelDescriptor2.getModelHash();
        // isSuccessful is false while versionTask is still pending or after it failed. In both
        // cases the version falls back to LibraryVersion's lookup for the manager's libraryName.
        if (modelDownloadManager.versionTask.isSuccessful()) {
            version = (String) modelDownloadManager.versionTask.getResult();
        } else {
            version = LibraryVersion.getInstance().getVersion(modelDownloadManager.libraryName);
        }
        LogEventBuilder logEventBuilder = new LogEventBuilder();
        logEventBuilder.setModelType(modelDownloadManager.modelType);
        logEventBuilder.setModelSource(modelDownloadManager.modelSource);
        LanguageTags languageTags;
        // The device language tags are computed once and shared by all instances.
        synchronized (ModelDownloadManager.class) {
            languageTags = ModelDownloadManager.cachedLanguageTags;
            // The null check sits inside the lock, so two threads racing here build the tags only
            // once. Later calls reuse the cached object without reading Resources again.
            if (languageTags == null) {
                LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                LanguageTagsBuilder languageTagsBuilder = new LanguageTagsBuilder();
                // Tags are added in system LocaleList order, so the first preferred locale comes
                // first. With zero locales, the loop adds nothing before build.
                for (int i = 0; i < locales.size(); i++) {
                    languageTagsBuilder.addLanguageTag(CommonUtils.languageTagFromLocale(locales.get(i)));
                }
                languageTags = languageTagsBuilder.build();
                ModelDownloadManager.cachedLanguageTags = languageTags;
            }
        }
        logEventBuilder.setLanguages(languageTags);
        logEventBuilder.setIsModelDownload(Boolean.TRUE);
        logEventBuilder.setModelHash(modelHash);
        logEventBuilder.setModelVersion(version);
        String instanceId;
        // Same fallback as the version: use instanceIdTask's result if it succeeded, otherwise ask
        // instanceIdProvider directly.
        if (modelDownloadManager.instanceIdTask.isSuccessful()) {
            instanceId = (String) modelDownloadManager.instanceIdTask.getResult();
        } else {
            instanceId = modelDownloadManager.instanceIdProvider.getMlSdkInstanceId();
        }
        logEventBuilder.setMlSdkInstanceId(instanceId);
        logEventBuilder.setEventCode(10);
        logEventBuilder.setDownloadDuration(modelDownloadManager.downloadDuration);
        telemetryEvent.setLogEventBuilder(logEventBuilder);
        // The builder and the descriptor must both be attached before the log call, because the
        // logger receives the event in whatever state it has at that point.
        telemetryEvent.setModelDescriptor(ModelDescriptorFactory.create(remoteModel, modelDownloadManager.instanceIdProvider, modelDescriptor2));
        modelDownloadManager.telemetryLogger.log(telemetryEvent);
    }
}
