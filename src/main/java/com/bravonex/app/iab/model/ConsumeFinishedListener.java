/*
 * Callback for a single consume, with the purchase and its result.
 */
package com.bravonex.app.iab.model;

import com.bravonex.app.iab.IabResult;

public interface ConsumeFinishedListener {
    void onConsumeFinished(BillingPurchase purchase, IabResult result);
}
