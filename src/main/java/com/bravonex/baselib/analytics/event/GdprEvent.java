/*
 * Builds the bizny_gdpr analytics event, which toString writes as rid, act and turn_off pairs
 * joined by '&'.
 */
package com.bravonex.baselib.analytics.event;

import com.bravonex.baselib.settings.AppPreferences;

public class GdprEvent extends BaseEvent {
    private final byte action;
    private final String rid;
    private final byte turnOff;

    @Override
    public String getEventName() {
        return "bizny_gdpr";
    }

    public GdprEvent(String rid, byte action) {
        this.rid = rid;
        this.action = action;
        // Read from the preferences singleton once, here: 2 when isGdprToggledFromSettings is
        // true, 1 otherwise. Events built earlier keep their value if the preference changes
        // later.
        this.turnOff = AppPreferences.getInstance().isGdprToggledFromSettings() ? (byte) 2 : (byte) 1;
    }

    @Override
    public String toString() {
        return "rid=" + this.rid + "&act=" + ((int) this.action) + "&turn_off=" + ((int) this.turnOff);
    }
}
