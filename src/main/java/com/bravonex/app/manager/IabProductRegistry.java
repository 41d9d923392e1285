/*
 * Holds purchases keyed by product id; setProducts swaps in the caller's map by reference, and
 * both methods lock on the class.
 */
package com.bravonex.app.manager;

import com.bravonex.app.iab.model.BillingPurchase;

import java.util.HashMap;

@Deprecated
public class IabProductRegistry {

    private static HashMap<String, BillingPurchase> products = new HashMap<>();

    public static synchronized boolean containsProduct(String productId) {
        return products.containsKey(productId);
    }

    public static synchronized void setProducts(HashMap<String, BillingPurchase> products) {
        IabProductRegistry.products = products;
    }
}
