// Stands in for play-services-wearable's Node: a device of the Wear OS network (see WearNetwork).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
