// Stand-in for Firebase datatransport's SynchronizationGuard (transport-runtime; the app needs non-real shapes of
// other transport-runtime classes, so that artifact is a stand-in here). Only the critical-section type is used.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
