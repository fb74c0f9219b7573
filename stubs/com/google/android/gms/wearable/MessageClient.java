// Stands in for play-services-wearable's MessageClient: a message to a connected node (WearNetwork) is kept there and
// the task answers its request id; to a node that is not connected the task fails, as the real one does.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    MessageClient() {
    }

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        synchronized (WearNetwork.NODES) {
            for (Node node : WearNetwork.NODES.keySet()) {
                if (node.getId().equals(nodeId)) {
                    WearNetwork.SENT.add(new WearNetwork.Sent(nodeId, path, data == null ? new byte[0] : data.clone()));
                    return Tasks.forResult(WearNetwork.SENT.size());
                }
            }
        }
        return Tasks.forException(new IllegalStateException("node not reachable: " + nodeId));
    }
}
