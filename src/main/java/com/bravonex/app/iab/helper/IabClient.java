/*
 * A billing client that joins setup (IabHelperListener) and the capability and release calls
 * (IabHelperCallbacks) with inventory queries, purchase flows and consumption; IabPurchaseListener
 * calls startSetup first, then queryInventorySync or a launch method, and gets each purchase
 * outcome through the PurchaseFinishedListener.
 */
package com.bravonex.app.iab.helper;

import android.app.Activity;
import android.content.Intent;

import com.bravonex.app.iab.Inventory;
import com.bravonex.app.iab.exception.IabException;
import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.iab.model.ConsumeFinishedListener;
import com.bravonex.app.iab.model.ConsumeMultiFinishedListener;
import com.bravonex.app.iab.model.InventoryListener;
import com.bravonex.app.iab.model.PurchaseFinishedListener;

import java.util.List;

/**
 * A billing client: setup, inventory queries, purchase flows and consumption.
 */
public interface IabClient extends IabHelperListener, IabHelperCallbacks {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
                            String extraData) throws IabException;

    /**
     * IabPurchaseListener passes null oldSkus and empty extraData; a thrown IabException means the
     * flow did not start.
     */
    void launchSubscriptionFlow(Activity activity, String sku, List<String> oldSkus, int requestCode,
                                PurchaseFinishedListener listener, String extraData) throws IabException;

    /**
     * Synchronous; IabPurchaseListener calls it off the main thread and treats a null return as no
     * inventory.
     */
    Inventory queryInventorySync(boolean queryDetails, List<String> moreSkuInapp, List<String> moreSkuSubs);

    void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkuInapp, List<String> moreSkuSubs,
                             InventoryListener listener) throws IabException;

    void queryInventory(InventoryListener listener) throws IabException;

    void consume(BillingPurchase itemInfo, ConsumeFinishedListener listener) throws IabException;

    void consumeAsync(List<BillingPurchase> purchases, ConsumeMultiFinishedListener listener) throws IabException;
}
