/*
 * Holds the latest store answer in two maps keyed by product id, one for product details and one
 * for owned purchases. Adding an entry whose id is already present replaces it, and entries that
 * are null or have a null id are ignored. Lookups with a null id give null or false, and the list
 * getters return fresh copies.
 */
package com.bravonex.app.iab;

import com.bravonex.app.iab.model.BillingPurchase;
import com.bravonex.app.iab.model.IabSkuDetails;
import com.bravonex.app.iab.model.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a billing query returned: the product details and the purchases the user owns.
 */
public class Inventory {
    /**
     * ConcurrentHashMap accepts no null keys or values, so every add and lookup filters out null
     * ids first.
     */
    private final Map<String, IabSkuDetails> skuMap = new ConcurrentHashMap<>();
    private final Map<String, BillingPurchase> purchaseMap = new ConcurrentHashMap<>();

    public void addSkuDetails(IabSkuDetails details) {
        if (details != null && details.getSku() != null) {
            skuMap.put(details.getSku(), details);
        }
    }

    public void addPurchase(BillingPurchase purchase) {
        if (purchase != null && purchase.getSku() != null) {
            purchaseMap.put(purchase.getSku(), purchase);
        }
    }

    public SkuDetails getSkuDetails(String sku) {
        IabSkuDetails details = sku == null ? null : skuMap.get(sku);
        // Each call wraps the stored details in a new SkuDetails.
        return details == null ? null : new SkuDetails(details);
    }

    public BillingPurchase getPurchase(String sku) {
        return sku == null ? null : purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return sku != null && purchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return sku != null && skuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        if (sku != null) {
            purchaseMap.remove(sku);
        }
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }

    public List<String> getAllSkus() {
        return new ArrayList<>(skuMap.keySet());
    }

    public List<BillingPurchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }
}
