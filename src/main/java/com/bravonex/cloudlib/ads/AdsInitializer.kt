/*
 * Starts the Mobile Ads SDK at most once, as long as it succeeds. The flag is raised before the
 * call, so repeat calls return at once. It is cleared again if initialization throws, so a later
 * call can retry. An empty appId uses the one-argument initialize.
 */
package com.bravonex.cloudlib.ads

import android.content.Context
import com.google.android.gms.ads.MobileAds

/**
 * Starts the Mobile Ads SDK once per process.
 */
object AdsInitializer {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun init(context: Context, appId: String) {
        if (initialized) return
        initialized = true
        try {
            if (appId.isEmpty()) {
                MobileAds.initialize(context.applicationContext)
            } else {
                @Suppress("DEPRECATION")
                MobileAds.initialize(context.applicationContext, appId)
            }
        } catch (e: Exception) {
            initialized = false
        } catch (e: Error) {
            initialized = false
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
