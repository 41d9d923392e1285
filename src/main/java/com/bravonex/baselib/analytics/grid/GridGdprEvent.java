package com.bravonex.baselib.analytics.grid;

import com.bravonex.baselib.settings.AppPreferences;

/**
 * The grid table's copy of the GDPR event (see analytics.event.GdprEvent): the random user id,
 * the action (1 shown, 2 back, 3 accepted, 4 declined, 5 accepted in settings) and whether the
 * choice came from the settings toggler (2) or not (1).
 */
public class GridGdprEvent extends GridEvent {
    private final String rid;
    private final byte action;
    private final byte turnOff;

    public GridGdprEvent(String rid, byte action) {
        this.rid = rid;
        this.action = action;
        this.turnOff = AppPreferences.getInstance().isGdprToggledFromSettings() ? (byte) 2 : (byte) 1;
    }

    @Override
    public String getEventName() {
        return "grid_gdpr";
    }

    @Override
    public String toString() {
        return "rid=" + rid + "&act=" + ((int) action) + "&turn_off=" + ((int) turnOff);
    }
}
