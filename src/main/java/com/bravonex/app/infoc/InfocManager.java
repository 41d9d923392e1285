package com.bravonex.app.infoc;

import com.bravonex.baselib.common.TheApplication;

/**
 * Gives the key main-data reports are filed under: the install's client id.
 */
public class InfocManager {
    private static final InfocManager INSTANCE = new InfocManager();

    public static InfocManager getInstance() {
        return INSTANCE;
    }

    public String getReportKey() {
        String id = InfocUtils.getClientId(TheApplication.getAppContext());
        return id == null ? "" : id;
    }
}
