package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.HashSet;

/** Test code only: connects a watch to the Wearable stand-in and reads what reached it. */
public final class TestWatch {
    private TestWatch() {
    }

    /** A nearby watch whose app announces the capabilities. */
    public static void connect(String id, String... capabilities) {
        Node node = new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return id;
            }

            @Override
            public boolean isNearby() {
                return true;
            }
        };
        synchronized (WearNetwork.NODES) {
            WearNetwork.NODES.put(node, new HashSet<>(Arrays.asList(capabilities)));
        }
    }

    public static void reset() {
        synchronized (WearNetwork.NODES) {
            WearNetwork.NODES.clear();
            WearNetwork.SENT.clear();
        }
    }

    public static int sentCount() {
        return WearNetwork.SENT.size();
    }

    public static String sentNode(int i) {
        return WearNetwork.SENT.get(i).nodeId;
    }

    public static String sentPath(int i) {
        return WearNetwork.SENT.get(i).path;
    }

    public static byte[] sentData(int i) {
        return WearNetwork.SENT.get(i).data;
    }
}
