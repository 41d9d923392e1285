/*
 * Common state for ad handles: a scope on the main dispatcher, the loaded object in data and an
 * optional callback of the subclass's chosen type.
 */
package com.bravonex.ad.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * 广告数据句柄基类
 *
 * DATA_TYPE 数据类型
 * POST_EXEC_CALLBACK_TYPE 回调类型
 */
abstract class BaseAdDataHandle<DATA_TYPE, POST_EXEC_CALLBACK_TYPE> : AdDataHandle {
    override val scope = CoroutineScope(Job() + Dispatchers.Main)
    var data: DATA_TYPE? = null
    private var callback: POST_EXEC_CALLBACK_TYPE? = null

    fun setCallback(callback: POST_EXEC_CALLBACK_TYPE) {
        this.callback = callback
    }

    fun getCallback(): POST_EXEC_CALLBACK_TYPE? {
        return callback
    }

    override fun cancel() {
        // Once the scope is cancelled, later launches in it never run, so the handle cannot load
        // again.
        scope.cancel()
    }
}
