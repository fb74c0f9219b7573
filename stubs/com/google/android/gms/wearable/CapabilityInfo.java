// Stands in for play-services-wearable's CapabilityInfo: a capability and the nodes that announce it.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
