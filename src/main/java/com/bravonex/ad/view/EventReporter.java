package com.bravonex.ad.view;

/**
 * Sink for the ad layer's events: a table name and its "k=v&k=v" data.
 */
public interface EventReporter {
    void send(String table, String data);
}
