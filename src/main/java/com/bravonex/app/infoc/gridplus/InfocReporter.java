/*
 * Holds one main-page entry click as an entry code and its source under the name grid_main_entry,
 * and report hands it to reportAsync. toString joins the two values as key=value pairs.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * Main-page entry clicks: which entry (e.g. 17 = store) and from where.
 */
public class InfocReporter extends GridEvent {
    private final int entry;
    private final int source;

    public InfocReporter(int entry, int source) {
        this.entry = entry;
        this.source = source;
    }

    @Override
    public String getEventName() {
        return "grid_main_entry";
    }

    @Override
    public String toString() {
        return "entry=" + entry + "&source=" + source;
    }

    public void report() {
        reportAsync();
    }
}
