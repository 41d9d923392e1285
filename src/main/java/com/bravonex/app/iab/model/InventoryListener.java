/*
 * Callback with an inventory query's result and the inventory it read.
 */
package com.bravonex.app.iab.model;

import com.bravonex.app.iab.IabResult;
import com.bravonex.app.iab.Inventory;

public interface InventoryListener {
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
