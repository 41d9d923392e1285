package com.bravonex.baselib.resources

import android.text.TextUtils
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.iab.PurchaseInfo
import com.bravonex.app.resources.sticker.StickerDownloadManager
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.storage.StorageUtils

/**
 * Lock and purchase rules of store materials. valueType 0 is free, 1 paid (premium or bought),
 * 2 limited (free to premium users and to those who unlocked it). A material unlocked by reward is
 * remembered by package name, in StickerDownloadManager's unlock record (unlockSticker).
 */
object ResourceUtils {
    @JvmStatic
    val rootDirectory: String
        get() = StorageUtils.getRootPath()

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
    fun isPaidResource(info: BaseResourcesInfo?): Boolean = info != null && info.valueType == 1

    @JvmStatic
    fun isLimitedResource(info: BaseResourcesInfo?): Boolean = info != null && info.valueType == 2

    /** A grid layout whose resource key names a store product, so it is sold (premium). */
    @JvmStatic
    fun isPremiumKey(key: String?): Boolean = !key.isNullOrEmpty()

    /** A material that is not free: paid or limited (the layout panels' name). */
    @JvmStatic
    fun isPremium(info: BaseResourcesInfo?): Boolean = isPaidResource(info) || isLimitedResource(info)

    /** A text style is premium when it names one (a non-empty style id); the text panels ask this. */
    @JvmStatic
    fun isPremiumStyle(styleId: String?): Boolean = isPremiumKey(styleId)

    /** A layout pack of the premium shape kind (GridType.PACK_SHAPE), which is locked until bought. */
    @JvmStatic
    fun isPackLocked(type: Int): Boolean = type == com.bravonex.app.grids.GridType.PACK_SHAPE.value

    /** A downloadable material that must be unlocked before use. */
    @JvmStatic
    fun isMaterialLocked(info: BaseResourcesInfo?): Boolean = isPaidResource(info) || isLimitedResource(info)

    @JvmStatic
    fun isDownloaded(info: BaseResourcesInfo?): Boolean = info != null && info.isDownloadedToLocal()

    /** A material sold as its own in-app product. */
    @JvmStatic
    fun isProductResource(info: BaseResourcesInfo?): Boolean =
        info != null && isPaidResource(info) && !TextUtils.isEmpty(info.product_id)

    /** Unlocked for this user: free, premium user, or unlocked by package name before. */
    @JvmStatic
    fun isUnlocked(info: BaseResourcesInfo?): Boolean {
        if (info == null) return false
        if (info.valueType == 0) return true
        if (IabUtils.isPremiumUser()) return true
        return StickerDownloadManager.getUnlockedIds().contains(info.packageName)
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

    /** The product ids of the paid materials of a list, or null when none is sold as a product. */
    @JvmStatic
    fun getProductIds(list: List<BaseResourcesInfo>?): List<String>? {
        val ids = list?.filter { isProductResource(it) }?.mapNotNull { it.product_id }?.distinct()
        return if (ids.isNullOrEmpty()) null else ids
    }

    /**
     * Marks the materials whose product is among the purchased (in-app or subscription) ids as
     * unlocked (lockState 3). The list itself is returned, changed in place.
     */
    @JvmStatic
    fun <L : List<BaseResourcesInfo>?> mergePurchaseState(purchasedIds: List<String>?, purchasedSubsIds: List<String>?, list: L): L {
        list?.forEach { info ->
            val product = info.product_id ?: return@forEach
            if (purchasedIds?.contains(product) == true || purchasedSubsIds?.contains(product) == true) {
                info.lockState = 3
            }
        }
        return list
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
