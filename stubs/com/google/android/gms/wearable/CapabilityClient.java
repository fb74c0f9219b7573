// Stands in for play-services-wearable's CapabilityClient: finds the connected nodes (WearNetwork) that announce a
// capability; FILTER_REACHABLE and FILTER_ALL give the same nodes, as every node here is reachable.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient() {
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        Set<Node> nodes = new LinkedHashSet<>();
        synchronized (WearNetwork.NODES) {
            for (Map.Entry<Node, Set<String>> node : WearNetwork.NODES.entrySet()) {
                if (node.getValue().contains(capability)) {
                    nodes.add(node.getKey());
                }
            }
        }
        Set<Node> found = Collections.unmodifiableSet(nodes);
        return Tasks.forResult(new CapabilityInfo() {
            @Override
            public String getName() {
                return capability;
            }

            @Override
            public Set<Node> getNodes() {
                return found;
            }
        });
    }
}
