package com.bravonex.app.infoc.report;

import com.bravonex.baselib.event.StatsEvent;

/**
 * Sent when the app comes back to the foreground; source tells from where (12 = app start).
 */
public class ForegroundReport extends StatsEvent {
    private final byte source;

    public ForegroundReport(byte source) {
        this.source = source;
    }

    @Override
    public String getEventName() {
        return "grid_foreground";
    }

    @Override
    public String toString() {
        return "source=" + source;
    }

    public void report() {
        reportAsync();
    }
}
