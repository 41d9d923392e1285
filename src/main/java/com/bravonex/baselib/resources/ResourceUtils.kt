package com.bravonex.baselib.resources

import android.content.Context
import android.text.TextUtils
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.iab.PurchaseInfo
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.storage.StorageUtils

/**
 * Lock and purchase rules of store materials. valueType 0 is free, 1 paid (premium or bought),
 * 2 limited (free to premium users and to those who unlocked it). A material unlocked by reward is
 * remembered by id.
 */
object ResourceUtils {
    private const val PREFS = "resource_unlock"
    private const val KEY_UNLOCKED = "unlocked_ids"

    @JvmStatic
    val rootDirectory: String
        get() = StorageUtils.getRootPath()

    private fun unlockedIds(): Set<String> =
        TheApplication.getAppContext()
            ?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getStringSet(KEY_UNLOCKED, emptySet()) ?: emptySet()

    /** Remembers that this material was unlocked (e.g. by a rewarded ad). */
    @JvmStatic
    fun markUnlocked(info: BaseResourcesInfo) {
        val prefs = TheApplication.getAppContext()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        val ids = HashSet(prefs.getStringSet(KEY_UNLOCKED, emptySet()) ?: emptySet())
        ids.add(info.id)
        prefs.edit().putStringSet(KEY_UNLOCKED, ids).apply()
    }

    /** The list of one material type shipped in the app's assets ("<type>.json"), or null. */
    @JvmStatic
    fun loadAssetJson(type: String): String? = try {
        TheApplication.getAppContext()?.assets?.open("$type.json")?.bufferedReader()?.use { it.readText() }
    } catch (e: Exception) {
        null
    }

    /** Whether the named file exists in the material's directory. */
    @JvmStatic
    fun hasFile(dir: String?, fileName: String?): Boolean =
        dir != null && fileName != null && java.io.File(dir, fileName).exists()

    @JvmStatic
    fun isPaidResource(info: BaseResourcesInfo?): Boolean = info != null && info.valueType != 0

    @JvmStatic
    fun isLimitedResource(info: BaseResourcesInfo?): Boolean = info != null && info.valueType == 2

    /** A material sold as its own in-app product. */
    @JvmStatic
    fun isProductResource(info: BaseResourcesInfo?): Boolean =
        info != null && isPaidResource(info) && !TextUtils.isEmpty(info.product_id)

    /** Unlocked for this user: free, premium user, or unlocked by id before. */
    @JvmStatic
    fun isUnlocked(info: BaseResourcesInfo?): Boolean {
        if (info == null) return false
        if (!isPaidResource(info)) return true
        if (IabUtils.isPremiumUser()) return true
        return unlockedIds().contains(info.id)
    }

    /** As isUnlocked(info), also counting the purchased material ids and an active plan. */
    @JvmStatic
    fun isUnlocked(info: BaseResourcesInfo?, purchasedIds: List<String>?, payInfo: PremiumService.BillingState?): Boolean {
        if (info == null) return false
        if (isUnlocked(info)) return true
        if (payInfo != null && payInfo.isActive) return true
        return purchasedIds != null && (purchasedIds.contains(info.id) ||
                (info.product_id != null && purchasedIds.contains(info.product_id!!)))
    }

    @JvmStatic
    fun isUnlocked(info: BaseResourcesInfo?, purchaseInfo: PurchaseInfo?, payInfo: PremiumService.BillingState?): Boolean {
        if (info == null) return false
        return isUnlocked(info) || isPurchased(info, purchaseInfo, payInfo)
    }

    /** Bought: its product is owned, or a premium plan is active. */
    @JvmStatic
    fun isPurchased(info: BaseResourcesInfo?, purchaseInfo: PurchaseInfo?, state: PremiumService.BillingState?): Boolean {
        if (info == null) return false
        if (state != null && state.isActive) return true
        if (purchaseInfo == null) return false
        return purchaseInfo.isPremium || purchaseInfo.isPurchased(info.product_id)
    }
}
