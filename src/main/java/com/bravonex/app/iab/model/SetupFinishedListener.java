/*
 * Callback with the outcome of connecting to the store.
 */
package com.bravonex.app.iab.model;

import com.bravonex.app.iab.IabResult;

public interface SetupFinishedListener {
    void onIabSetupFinished(IabResult result);
}
