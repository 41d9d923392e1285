/*
 * Base for events that name themselves and serialize to a key=value string joined by '&'. report,
 * send and reportAsync all pass both values to StatsReporter in delayed mode, and reportSync
 * passes them in immediate mode.
 */
package com.bravonex.baselib.event;

import java.util.Random;

public abstract class StatsEvent {
    public abstract String getEventName();

    @Override // java.lang.Object
    public abstract String toString();

    public void reportAsync() {
        StatsReporter.report(getEventName(), toString(), false);
    }

    /**
     * Same as reportAsync().
     */
    public void report() {
        reportAsync();
    }

    /**
     * Same as reportAsync().
     */
    public void send() {
        reportAsync();
    }

    public void reportSync() {
        StatsReporter.report(getEventName(), toString(), true);
    }

    /**
     * True with probability percent/100, because nextInt(100) yields 0 to 99. A percent of 30
     * passes for 30 of the 100 values, 0 never passes, and 100 or more always passes.
     */
    protected static boolean isInPercent(int percent) {
        return new Random().nextInt(100) < percent;
    }
}
