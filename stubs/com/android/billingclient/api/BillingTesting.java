// Stand-in for the Google Play Billing library (first API generation), which no registry here serves: this test hook is the stand-in's own.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The only way the stand-in store ever holds a purchase: a test calls {@link #grantPurchase} (the
 * next purchase flow for that product succeeds and the user then owns it) or {@link #addOwned}.
 * Nothing in the app calls these. The purchases carry no store signature: the app's licence key
 * is not in this build, so none of them verifies in the app.
 */
public final class BillingTesting {
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Map<String, Purchase> pendingFlows = new HashMap<>();
    private static final Map<String, SkuDetails> catalogue = new HashMap<>();

    private BillingTesting() {
    }

    public static synchronized void grantPurchase(String sku, String skuType) {
        pendingFlows.put(sku, newPurchase(sku, skuType));
    }

    public static synchronized void addOwned(String sku, String skuType) {
        owned.add(newPurchase(sku, skuType));
    }

    public static synchronized void addSkuDetails(String sku, String skuType, String price, long priceMicros) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("price", price);
            json.put("price_amount_micros", priceMicros);
            catalogue.put(sku, new SkuDetails(json.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        owned.clear();
        pendingFlows.clear();
        catalogue.clear();
    }

    static synchronized List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : owned) {
            if (skuType == null || skuType.equals(typeOf(p))) {
                result.add(p);
            }
        }
        return result;
    }

    static synchronized SkuDetails details(String sku, String skuType) {
        SkuDetails d = catalogue.get(sku);
        return d != null && (skuType == null || skuType.equals(d.getType())) ? d : null;
    }

    static synchronized Purchase takeFlowPurchase(String sku, String skuType) {
        Purchase p = pendingFlows.remove(sku);
        if (p != null) {
            owned.add(p);
        }
        return p;
    }

    static synchronized boolean consume(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }

    private static String typeOf(Purchase p) {
        try {
            return new JSONObject(p.getOriginalJson()).optString("type");
        } catch (Exception e) {
            return "";
        }
    }

    private static Purchase newPurchase(String sku, String skuType) {
        try {
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.test-" + now);
            json.put("packageName", "com.bravonex.app");
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("purchaseTime", now);
            json.put("purchaseToken", "token-" + sku + "-" + now);
            json.put("autoRenewing", BillingClient.SkuType.SUBS.equals(skuType));
            String data = json.toString();
            return new Purchase(data, "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
