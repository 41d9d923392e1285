package com.bravonex.baselib.config;

import com.bravonex.baselib.cloud.AppInfoDelegate;

/**
 * Cloud switches of the premium pages.
 */
public class CommonCloudConfigUtils {
    /** The newer premium page is on when the cloud value is 1 (the default). */
    public static boolean isNewPremiumEnabled() {
        return AppInfoDelegate.INSTANCE.getCloudConfigIntegerValue(null, "premiumplan", "new_premium_page", 1) == 1;
    }

    public static String getPremiumBannerUrl() {
        return AppInfoDelegate.INSTANCE.getCloudConfigStringValue(null, "premiumplan", "premium_banner_url", "");
    }
}
