/*
 * Callback for a batch consume: the purchases and their consume results.
 */
package com.bravonex.app.iab.model;

import com.bravonex.app.iab.IabResult;

import java.util.List;

public interface ConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<BillingPurchase> purchases, List<IabResult> results);
}
