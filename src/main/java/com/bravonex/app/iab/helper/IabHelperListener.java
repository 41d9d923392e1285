/*
 * Store connection setup; startSetup reports success or failure through its SetupFinishedListener.
 */
package com.bravonex.app.iab.helper;

import com.bravonex.app.iab.model.SetupFinishedListener;

/**
 * Connecting to the store.
 */
public interface IabHelperListener {
    void setSetupRequired(boolean isSetupRequired);

    void startSetup(SetupFinishedListener listener);
}
