package com.bravonex.ad.view;

import com.bravonex.ad.core.AdReportManager;

/**
 * Gives the ad events' sink: it hands each row to AdReportManager, which passes it to the
 * listener the app registered (the app's infoc reporter).
 */
public class ReporterProvider {
    private static final ReporterProvider INSTANCE = new ReporterProvider();

    private final EventReporter reporter = new EventReporter() {
        @Override
        public void send(String table, String data) {
            AdReportManager.getInstance().report(table, data);
        }
    };

    public static ReporterProvider getInstance() {
        return INSTANCE;
    }

    public EventReporter getReporter() {
        return reporter;
    }
}
