package com.bravonex.baselib.analytics.base

import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils

/**
 * Report codes of a material: how it is obtained (buy type 1 free, 2 premium, 3 bought as its own
 * product, 4 limited) and its material type.
 */
class PurchaseTypeHelper {
    companion object {
        @JvmStatic
        fun getBuyType(info: BaseResourcesInfo?): Int = when {
            info == null -> 0
            ResourceUtils.isLimitedResource(info) -> 4
            !ResourceUtils.isPaidResource(info) -> 1
            ResourceUtils.isProductResource(info) -> 3
            else -> 2
        }

        @JvmStatic
        fun getMaterialType(info: BaseResourcesInfo?): Int = info?.materialType ?: 0
    }
}
