package com.bravonex.app.iab

import android.content.Context
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.settings.PrefSettings
import com.bravonex.cloudlib.sns.data.ProfileManager

/**
 * Answers premium-status questions from the saved subscription results (4097 = active, legacy
 * yearly result 1 = active), the premium purchase PremiumService holds, the account's premium
 * expiry from the server and the free-premium event. Nothing is premium by default.
 */
object IabUtils {
    private const val PREFS = "iab_utils"
    private const val KEY_MONTH = "iab_premium_month_result"
    private const val KEY_YEAR = "iab_premium_year_result"
    private const val KEY_YEAR_LEGACY = "iab_year_result"
    const val RESULT_ACTIVE = 4097

    private fun prefs() = TheApplication.getAppContext()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun isPremiumUser(): Boolean {
        return getIabPremiumMonthResult() == RESULT_ACTIVE
                || getIabPremiumYearResult() == RESULT_ACTIVE
                || getIabYearResult() == 1
                || PremiumService.getInstance().billingState.isActive
                || isPremiumUserFromBackend()
                || PrefSettings.isFreeEventActive()
    }

    /** Premium from the store or the saved results, without asking the account server. */
    @JvmStatic
    val isPremiumUserWithoutBackend: Boolean
        get() = getIabPremiumMonthResult() == RESULT_ACTIVE
                || getIabPremiumYearResult() == RESULT_ACTIVE
                || getIabYearResult() == 1
                || PremiumService.getInstance().billingState.isActive
                || PrefSettings.isFreeEventActive()

    /** A paid premium plan from the store is in force (the free event does not count). */
    @JvmStatic
    val isPayingUser: Boolean
        get() = PremiumService.getInstance().billingState.isActive

    /** The account server says the premium plan runs until premiumExpireAt (seconds). */
    @JvmStatic
    fun isPremiumUserFromBackend(): Boolean {
        val context = TheApplication.getAppContext() ?: return false
        val expireAt = ProfileManager.getInstance(context)?.mProfile?.premiumExpireAt ?: 0L
        return expireAt * 1000L > System.currentTimeMillis()
    }

    @JvmStatic
    fun getIabPremiumMonthResult(): Int = prefs()?.getInt(KEY_MONTH, 0) ?: 0

    @JvmStatic
    fun setIabPremiumMonthResult(result: Int) {
        prefs()?.edit()?.putInt(KEY_MONTH, result)?.apply()
    }

    @JvmStatic
    fun getIabPremiumYearResult(): Int = prefs()?.getInt(KEY_YEAR, 0) ?: 0

    @JvmStatic
    fun setIabPremiumYearResult(result: Int) {
        prefs()?.edit()?.putInt(KEY_YEAR, result)?.apply()
    }

    /** Result of the older yearly product. */
    @JvmStatic
    fun getIabYearResult(): Int = prefs()?.getInt(KEY_YEAR_LEGACY, 0) ?: 0

    @JvmStatic
    fun isMonthlySubscription(sku: String?): Boolean = sku != null && sku.contains("month", true)

    @JvmStatic
    fun isYearlySubscription(sku: String?): Boolean =
        sku != null && (sku.contains("annual", true) || sku.contains("year", true))

    @JvmStatic
    fun isPremiumSku(sku: String?): Boolean =
        sku != null && (isMonthlySubscription(sku) || isYearlySubscription(sku) || sku.contains("premium", true))

    @JvmStatic
    fun hasYearlySubscription(inv: Inventory?): Boolean =
        inv != null && inv.allSkus.any { isYearlySubscription(it) }

    @JvmStatic
    fun hasMonthlySubscription(inv: Inventory?): Boolean =
        inv != null && inv.allSkus.any { isMonthlySubscription(it) }

    /** The store price text of a product from the last inventory, or "". */
    @JvmStatic
    fun getSkuPrice(sku: String?): String =
        PremiumService.getInstance().inventory?.getSkuDetails(sku)?.price ?: ""

    /** The premium role (no ads, no forced watermark) follows the current premium state. */
    @JvmStatic
    fun setPremiumRoleRules() {
        AppPreferences.getInstance().setPremiumRoleState(isPremiumUser())
    }
}
