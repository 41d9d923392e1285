package com.bravonex.baselib.config.stats;

import com.bravonex.baselib.config.tracking.ConversionTracker;

/**
 * The purchase-conversion record of ConversionTracker, under the name the H5 premium page uses.
 */
public class PremiumSourceRecorder {
    public static void record(int sourceType, int plan, byte toolSource) {
        ConversionTracker.report(sourceType, plan, toolSource);
    }
}
