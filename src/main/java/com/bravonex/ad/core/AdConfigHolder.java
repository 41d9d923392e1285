package com.bravonex.ad.core;

/**
 * Holds the app's AdConfigProvider for the ad layer.
 */
public class AdConfigHolder {
    private static volatile AdConfigProvider provider;

    public static void setConfigProvider(AdConfigProvider configProvider) {
        provider = configProvider;
    }

    public static AdConfigProvider getConfigProvider() {
        return provider;
    }
}
