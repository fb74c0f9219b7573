package org.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stands in for WebRTC's Histogram (native metrics, used by its camera sessions): counts the
 * samples added under each name, in memory.
 */
class Histogram {
    private static final Map<String, Map<Integer, Integer>> samples = new ConcurrentHashMap<>();
    private final String name;

    private Histogram(String name) {
        this.name = name;
    }

    public static Histogram createCounts(String name, int min, int max, int bucketCount) {
        return new Histogram(name);
    }

    public static Histogram createEnumeration(String name, int max) {
        return new Histogram(name);
    }

    public void addSample(int sample) {
        samples.computeIfAbsent(name, n -> new ConcurrentHashMap<>()).merge(sample, 1, Integer::sum);
    }
}
