// Stand-in for the Google Play Billing library (first API generation), which no registry here serves: only the members this app calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
