package com.google.android.gms.internal.mlkit_linkfirebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * One telemetry event: its type, the download details and the model it concerns. toBytes is a
 * plain JSON serialisation of these fields (none of this package's encoders is written for it).
 */
final class TelemetryEvent {
    ModelEventType eventType;
    LogEventBuilder logEventBuilder;
    ModelDescriptor2 modelDescriptor;

    void setEventType(ModelEventType eventType) {
        this.eventType = eventType;
    }

    void setLogEventBuilder(LogEventBuilder logEventBuilder) {
        this.logEventBuilder = logEventBuilder;
    }

    void setModelDescriptor(ModelDescriptor2 modelDescriptor) {
        this.modelDescriptor = modelDescriptor;
    }

    /** The event as UTF-8 JSON for a model of the given type, indented when pretty. */
    byte[] toBytes(int modelType, boolean pretty) {
        try {
            JSONObject json = new JSONObject();
            json.put("modelType", modelType);
            json.put("eventType", eventType == null ? null : eventType.name());
            LogEventBuilder log = logEventBuilder;
            if (log != null) {
                JSONObject details = new JSONObject();
                details.put("modelType", log.modelType);
                details.put("modelSource", log.modelSource);
                details.put("languages", log.languages == null ? null : new JSONArray(log.languages.tags));
                details.put("isModelDownload", log.isModelDownload);
                details.put("modelHash", log.modelHash);
                details.put("modelVersion", log.modelVersion);
                details.put("mlSdkInstanceId", log.mlSdkInstanceId);
                details.put("eventCode", log.eventCode);
                details.put("downloadDuration", log.downloadDuration);
                json.put("logEvent", details);
            }
            if (modelDescriptor != null) {
                JSONObject model = new JSONObject();
                model.put("modelName", modelDescriptor.modelName);
                model.put("modelHash", modelDescriptor.modelHash);
                json.put("model", model);
            }
            return (pretty ? json.toString(2) : json.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
