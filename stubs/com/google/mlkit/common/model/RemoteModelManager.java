// Stand-in for ML Kit's remote-model manager (com.google.mlkit.common.model.RemoteModelManager of the served
// com.google.mlkit:common, left out of its unpacked classes: the real one needs ML Kit's runtime and Firebase's
// model server). There is no model server here: a download has nothing to fetch and marks the model downloaded
// for this process; isModelDownloaded answers whether one was.
// One static instance holds the downloaded set for the whole process (all tests of a JVM share it).
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class RemoteModelManager {
    private static final RemoteModelManager INSTANCE = new RemoteModelManager();
    private final Set<RemoteModel> downloaded = new HashSet<>();

    public static synchronized RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        downloaded.add(model);
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> isModelDownloaded(RemoteModel model) {
        return Tasks.forResult(downloaded.contains(model));
    }
}
