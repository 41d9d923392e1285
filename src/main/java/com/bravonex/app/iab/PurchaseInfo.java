package com.bravonex.app.iab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Snapshot of what the user has bought: the owned product ids and whether a premium plan is
 * active. Published by PurchaseManager to the material lists that decide what is unlocked.
 */
public class PurchaseInfo {
    private final List<String> productIds;
    private final boolean premium;

    public PurchaseInfo(List<String> productIds, boolean premium) {
        this.productIds = productIds == null ? new ArrayList<String>() : new ArrayList<>(productIds);
        this.premium = premium;
    }

    public List<String> getProductIds() {
        return Collections.unmodifiableList(productIds);
    }

    public boolean isPurchased(String productId) {
        return productId != null && productIds.contains(productId);
    }

    public boolean isPremium() {
        return premium;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{premium=" + premium + ", products=" + productIds + "}";
    }
}
