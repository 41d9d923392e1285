/*
 * Contract for ad handles: a coroutine scope for loading, and cancel to stop it.
 */
package com.bravonex.ad.data

import kotlinx.coroutines.CoroutineScope

/**
 * 广告数据句柄接口
 */
interface AdDataHandle {
    fun cancel()
    val scope: CoroutineScope
}
