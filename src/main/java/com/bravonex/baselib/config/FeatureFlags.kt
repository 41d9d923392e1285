/*
 * Exposes a flag, callable statically from Java, whose getter always returns false.
 */
package com.bravonex.baselib.config

class FeatureFlags {
    companion object {
        @JvmStatic
        val isFeatureEnabled: Boolean
            get() = false
    }
}
