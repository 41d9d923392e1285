/*
 * Purchase flow outcome: the result and the purchase, which may be null.
 */
package com.bravonex.app.iab.model;

import com.bravonex.app.iab.IabResult;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, BillingPurchase purchase);
}
