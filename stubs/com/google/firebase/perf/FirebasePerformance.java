// Stand-in for Firebase Performance, which does not resolve here alongside play-services-ads 19: only the members this app calls.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Hands out traces that time themselves locally; nothing is uploaded.
 */
public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private volatile boolean collectionEnabled = false;

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
