package com.bravonex.cloudlib.ads

import android.content.Context
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.CloudConfigReader

/**
 * Per-user ad gates: the cloud ad switch, the ad-free period a user has earned, and the quiet
 * period after install during which new users see no ads.
 */
object AdUserUtils {
    private const val PREFS = "ad_user"
    private const val KEY_AD_FREE_UNTIL = "ad_free_until"
    private const val NEW_USER_QUIET_MS = 24L * 60 * 60 * 1000

    @JvmStatic
    fun isCloudAdsEnabled(): Boolean {
        return try {
            CloudConfigReader.getCloudConfig(null, "ad_config", "ads_enabled", true)
        } catch (e: Exception) {
            true
        }
    }

    /** True while an earned ad-free period lasts. */
    @JvmStatic
    fun isAdFree(): Boolean {
        val context = TheApplication.getAppContext() ?: return false
        val until = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_AD_FREE_UNTIL, 0L)
        return System.currentTimeMillis() < until
    }

    @JvmStatic
    fun setAdFreeUntil(timeMillis: Long) {
        val context = TheApplication.getAppContext() ?: return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_AD_FREE_UNTIL, timeMillis).apply()
    }

    /** True during the first day after install. */
    @JvmStatic
    fun isNewUserAvoid(): Boolean {
        val context = TheApplication.getAppContext() ?: return false
        return try {
            val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
            System.currentTimeMillis() - installed < NEW_USER_QUIET_MS
        } catch (e: Exception) {
            false
        }
    }
}
