// Stand-in for the Google Play Billing library (first API generation), which no registry here serves: only the members this app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getType() {
        return parsed.optString("type");
    }

    public String getPrice() {
        return parsed.optString("price");
    }

    public long getPriceAmountMicros() {
        return parsed.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsed.optString("price_currency_code");
    }

    public String getTitle() {
        return parsed.optString("title");
    }

    public String getDescription() {
        return parsed.optString("description");
    }

    public String getSubscriptionPeriod() {
        return parsed.optString("subscriptionPeriod");
    }

    public String getFreeTrialPeriod() {
        return parsed.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return parsed.optString("introductoryPrice");
    }

    public String getIntroductoryPriceAmountMicros() {
        return parsed.optString("introductoryPriceAmountMicros");
    }

    public boolean isRewarded() {
        return parsed.has("rewardToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
