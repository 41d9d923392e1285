/*
 * GDPR analytics record reported as vido_gdpr, pairing a rid and an action with whether GDPR was
 * toggled from settings.
 */
package com.bravonex.baselib.analytics.vido;

import com.bravonex.baselib.settings.AppPreferences;

public class VidoGdprEvent extends BaseStats {
    private final String rid;
    private final byte act;
    private final byte turnOff;//是否通过settings 关闭GDPR

    public VidoGdprEvent(String rid, byte act) {
        this.rid = rid;
        this.act = act;
        // Read once at construction, so later toggles do not change this record; 2 means toggled
        // from settings, 1 means not.
        this.turnOff = AppPreferences.getInstance().isGdprToggledFromSettings() ? (byte) 2 : (byte) 1;
    }

    @Override
    public String getEventName() {
        return "vido_gdpr";
    }

    @Override
    public String toString() {
        return "rid=" + rid + '&' + "act=" + act + '&' + "turn_off=" + turnOff;
    }
}
