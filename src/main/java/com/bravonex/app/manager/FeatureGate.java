/*
 * Reports the gated feature as on; isEnabled returns true unconditionally.
 */
package com.bravonex.app.manager;

public class FeatureGate {

    public static boolean isEnabled() {
        return true;
    }
}
