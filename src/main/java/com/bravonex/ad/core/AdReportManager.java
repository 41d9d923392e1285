package com.bravonex.ad.core;

/**
 * Passes the ad layer's reports to the listener the app sets; without one they are dropped.
 */
public class AdReportManager {
    private static final AdReportManager INSTANCE = new AdReportManager();

    private volatile AdReportListener listener;

    public static AdReportManager getInstance() {
        return INSTANCE;
    }

    public void setReportListener(AdReportListener reportListener) {
        listener = reportListener;
    }

    public void report(String object, String action) {
        AdReportListener l = listener;
        if (l != null) {
            l.onReport(object, action);
        }
    }
}
