package com.bravonex.baselib.resources;

import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.PurchaseInfo;

/**
 * The purchase questions of ResourceUtils as the detail dialogs ask them.
 */
public class ResourcePurchaseUtils {
    public static boolean isPurchased(BaseResourcesInfo info, PurchaseInfo purchaseInfo, PremiumService.BillingState state) {
        return ResourceUtils.isPurchased(info, purchaseInfo, state);
    }

    public static boolean isPaidResource(BaseResourcesInfo info) {
        return ResourceUtils.isPaidResource(info);
    }

    /** A paid or limited material this user has not unlocked. */
    public static boolean isLocked(BaseResourcesInfo info) {
        return info != null && !ResourceUtils.isUnlocked(info);
    }
}
