package com.bravonex.ad.callback;

/**
 * Listener for ad load, show and close events
 */
public interface AdConfigSource<T> extends AdDataCallback<T> {
}
