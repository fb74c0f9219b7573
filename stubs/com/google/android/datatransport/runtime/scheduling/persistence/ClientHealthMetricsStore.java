// Stand-in for Firebase datatransport's ClientHealthMetricsStore (transport-runtime, a stand-in
// here): a store of the transport's own health figures.
package com.google.android.datatransport.runtime.scheduling.persistence;

public interface ClientHealthMetricsStore {
    Object loadClientMetrics();
}
