package com.bravonex.ad.core;

/**
 * Receives the ad layer's report rows: a table name and its "k=v&k=v" data.
 */
public interface AdReportListener {
    void onReport(String object, String action);
}
