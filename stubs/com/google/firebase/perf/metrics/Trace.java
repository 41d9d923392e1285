// Stand-in for Firebase Performance's Trace, which does not resolve here alongside play-services-ads 19: only the members this app calls.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * A named timing with counters, kept locally.
 */
public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private long startNanos = -1;
    private long durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        startNanos = System.nanoTime();
        durationNanos = -1;
    }

    public void stop() {
        if (startNanos >= 0) {
            durationNanos = System.nanoTime() - startNanos;
        }
    }

    public synchronized void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }

    public synchronized long getLongMetric(String metricName) {
        Long v = metrics.get(metricName);
        return v == null ? 0L : v;
    }

    public long getDurationNanos() {
        return durationNanos;
    }
}
