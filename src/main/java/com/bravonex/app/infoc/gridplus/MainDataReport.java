package com.bravonex.app.infoc.gridplus;

import com.bravonex.baselib.event.StatsEvent;

/**
 * The periodic main-data row: who reports (key), how the user is logged in, how the app got on
 * the device, and whether the lite app is installed.
 */
public class MainDataReport extends StatsEvent {
    private final String reportKey;
    private final byte loginType;
    private final byte deviceFrom;
    private final byte liteInstalled;

    public MainDataReport(String reportKey, byte loginType, byte deviceFrom, byte liteInstalled) {
        this.reportKey = reportKey;
        this.loginType = loginType;
        this.deviceFrom = deviceFrom;
        this.liteInstalled = liteInstalled;
    }

    @Override
    public String getEventName() {
        return "grid_main_data";
    }

    @Override
    public String toString() {
        return "key=" + reportKey + "&login_type=" + loginType + "&device_from=" + deviceFrom
                + "&lite_installed=" + liteInstalled;
    }

    public void report() {
        reportAsync();
    }
}
