package com.bravonex.app.iab.helper;

/**
 * Store capabilities and releasing the connection.
 */
public interface IabHelperCallbacks {
    boolean isSubscriptionSupported();

    /** Ends the connection once no request is running. */
    void disposeWhenIdle();
}
