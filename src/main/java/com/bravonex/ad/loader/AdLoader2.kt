/*
 * Base for loaders that keep one typed data handle and one callback for a placement; subclasses
 * implement load and use the cloud-ads and base-lib checks to decide whether a request may start.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.baselib.config.BaseLibStatus
import com.bravonex.cloudlib.ads.AdUserUtils

abstract class AdLoader2<HANDLE_TYPE : AdDataHandle?, CALLBACK_TYPE>(
    protected val context: Context,
    val placementId: String
) {
    protected var handle: HANDLE_TYPE? = null
    open var callback: CALLBACK_TYPE? = null

    open fun isReady(): Boolean {
        // A null handle fails the is check, so ready simply means a handle is stored.
        return handle is AdDataHandle
    }

    protected fun isCloudAdsEnabled(): Boolean {
        return AdUserUtils.isCloudAdsEnabled()
    }

    protected fun isBaseLibReady(): Boolean {
        return BaseLibStatus.isReady()
    }

    open fun isSkipped(): Boolean {
        return false
    }

    abstract fun load()

    companion object

    private val maxRetries = 3
}
