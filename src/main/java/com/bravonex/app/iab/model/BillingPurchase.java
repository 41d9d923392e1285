package com.bravonex.app.iab.model;

import org.json.JSONObject;

/**
 * One purchase as the store reports it (an in-app item or a subscription).
 */
public interface BillingPurchase {
    String getItemType();

    String getOrderId();

    String getSku();

    int getPurchaseState();

    long getPurchaseTime();

    String getDeveloperPayload();

    String getToken();

    String getOriginalJson();

    String getSignature();

    boolean isAutoRenewing();

    /** The app package the purchase belongs to, read from the purchase JSON. */
    default String getPackageName() {
        try {
            return new JSONObject(getOriginalJson()).optString("packageName");
        } catch (Exception e) {
            return "";
        }
    }

    /** A subscription is identified on the server by its purchase token. */
    default String getSubscriptionToken() {
        return getToken();
    }
}
