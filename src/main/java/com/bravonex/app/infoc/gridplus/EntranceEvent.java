/*
 * Deprecated entrance event whose reportAsync and flush overrides are empty, so building one sends
 * nothing, though toString still gives entrance=<value> under its fixed event name.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * Entrance
 */
@Deprecated
public class EntranceEvent extends GridEvent {
    private final byte entrance;

    public EntranceEvent(byte entrance) {
        super();

        this.entrance = entrance;
    }

    @Override
    public String toString() {
        return "entrance=" + entrance;
    }

    // Reporting is disabled for this event.
    @Override
    public void reportAsync() {

    }

    @Override
    public String getEventName() {
        return "grid_entry_android";
    }

    public void flush() {

    }
}
