package com.bravonex.baselib.premium;

import com.bravonex.app.iab.IabUtils;

/**
 * Whether the user has premium (the billing state IabUtils keeps).
 */
public class PremiumUtils {
    public static boolean isPremium() {
        return IabUtils.isPremiumUser();
    }
}
