// Stands in for the Wear OS data layer of Google Play services (play-services-wearable), which needs Play services on
// the device: the watches this phone reaches. A node is reachable once connected here, with the capabilities its app
// announces; each message sent to a reachable node is kept, in order. Nothing leaves the process.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WearNetwork {
    /** Reachable nodes and the capabilities each announces. */
    static final Map<Node, Set<String>> NODES = new LinkedHashMap<>();
    /** What reached a node: its id, the path and the bytes. */
    static final List<Sent> SENT = new ArrayList<>();

    static final class Sent {
        final String nodeId;
        final String path;
        final byte[] data;

        Sent(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private WearNetwork() {
    }
}
