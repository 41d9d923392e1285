/*
 * Settings-menu report event named grid_setting_menu whose body is the act code; reportAction
 * builds one event and sends it asynchronously.
 */
package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.analytics.grid.GridEvent;

/**
 * Settings-menu actions (1 settings, 9 feedback, 10 purchase, 11 premium feedback).
 */
public class GridPlusReporter extends GridEvent {
    private final byte action;

    public GridPlusReporter(byte action) {
        this.action = action;
    }

    public static void reportAction(byte action) {
        new GridPlusReporter(action).reportAsync();
    }

    @Override
    public String getEventName() {
        return "grid_setting_menu";
    }

    @Override
    public String toString() {
        // For example, action 10 is sent as act=10.
        return "act=" + action;
    }
}
