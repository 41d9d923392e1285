/*
 * Process-wide singleton for the host's AppInfoProvider. setClientProxy stores it and
 * getClientProxy returns it, which is null until something is set.
 */
package com.bravonex.baselib.proxy;

import com.bravonex.baselib.cloud.AppInfoProvider;

/**
 * Holds the host app's AppInfoProvider, registered once at start-up.
 */
public class CommonLibrary {
    private static final CommonLibrary INSTANCE = new CommonLibrary();

    /**
     * volatile, so a provider set on one thread is seen by readers on other threads.
     */
    private volatile AppInfoProvider clientProxy;

    public static CommonLibrary getInstance() {
        return INSTANCE;
    }

    public void setClientProxy(AppInfoProvider proxy) {
        clientProxy = proxy;
    }

    public AppInfoProvider getClientProxy() {
        return clientProxy;
    }
}
