package com.bravonex.ad.core;

/**
 * Source of the ad layer's settings (module, key): the app backs it with its cloud config.
 */
public interface AdConfigProvider {
    int getInt(String module, String key, int defaultValue);

    String getString(String module, String key, String defaultValue);
}
