package com.bravonex.app.infoc;

import com.bravonex.baselib.release.GdprCheckUtils;
import com.bravonex.infoc.core.InfocConfig;

/**
 * The app's report settings: product 16, the tracked channel, and reports only with consent.
 */
public class PGInfocConfig extends InfocConfig {
    private static final int PRODUCT_ID = 16;

    @Override
    public int getProductId() {
        return PRODUCT_ID;
    }

    @Override
    public String getChannel() {
        return ChannelTracker.getInstance().getChannel();
    }

    @Override
    public boolean isReportEnabled() {
        return GdprCheckUtils.isConsentGranted();
    }
}
