/*
 * Wraps one premium-dialog action code in a grid_premium_detail event with a single act field. The
 * static report builds the event and passes it to reportAsync in one call.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * Premium detail dialog actions (1 shown, 2 feedback, 3 premium detail, 4 survey).
 */
public class PremiumReporter extends GridEvent {
    private final byte action;

    public PremiumReporter(byte action) {
        this.action = action;
    }

    public static void report(byte action) {
        new PremiumReporter(action).reportAsync();
    }

    @Override
    public String getEventName() {
        return "grid_premium_detail";
    }

    @Override
    public String toString() {
        return "act=" + action;
    }
}
