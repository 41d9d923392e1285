/*
 * Loads one native ad at a time into the shared handle field and hands it out to callers. load()
 * runs checkPreconditions first; otherwise it passes the current callback into a fresh
 * AdHolderListener, clears the field and has a new AdmobNativeDataHandle load. A success stores
 * the handle and posts onAdLoaded on the main thread. takeAd hands the stored handle over, clears
 * it and starts the next load, so every take is also a refill.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.bravonex.ad.callback.AdDataCallback
import com.bravonex.ad.callback.AdHolderListener
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.ad.log.AdLog
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.util.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 原生广告加载器基类
 *
 * 支持泛型,可用于不同类型的原生广告数据句柄
 */
@Suppress(
    "PropertyName", "ProtectedInFinal", "FunctionName", "ConstPropertyName",
    "MemberVisibilityCanBePrivate", "UNUSED_VARIABLE", "PrivatePropertyName"
)
open class NativeBaseAdmobAdLoader<HANDLE_TYPE : AdDataHandle?>(
    context: Context,
    placementId: String
) : AdLoader2<HANDLE_TYPE, AdDataCallback<HANDLE_TYPE>?>(context, placementId) {

    /**
     * 加载广告
     *
     * 加载流程:
     * 1. 检查前置条件
     * 2. 绑定事件回调
     * 3. 通过工厂创建句柄
     * 4. 触发加载
     */
    override fun load() {
        // 检查前置条件
        if (this.checkPreconditions()) {
            return
        }

        if (isLoadAllowed) {
            AppLogger.log("NativeAdLoader load ad.")
            AdLog.logMessage("NativeAdmobAdLoader", "load")

            // 创建事件监听器
            val listener: AdHolderListener<HANDLE_TYPE> =
                object : AdHolderListener<HANDLE_TYPE>(callback) {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // Errors that arrive after loading started go to the listener that
                        // received the caller's callback, not to the field, which has already been
                        // cleared.
                        notifyFailure(errorCode, this.listener)
                    }

                    override fun onAdClicked() {
                        // Click and open are forwarded only once ad has been set by a successful
                        // load; events before that are dropped.
                        this.ad?.let { notifyClicked(it, this.listener) }
                    }

                    override fun onAdOpened() {
                        this.ad?.let { notifyOpened(it, this.listener) }
                    }
                }

            // 加载监听器
            val loadListener: (AdmobNativeDataHandle) -> Unit = { dataHandle ->
                if (dataHandle is AdDataHandle) {
                    // The handle is stored here and again inside notifyLoaded, and listener.ad is
                    // set so that later click and open events have a handle to report.
                    this.handle = dataHandle as HANDLE_TYPE
                    listener.ad = this.handle
                    notifyLoaded(dataHandle, listener.listener)
                }
            }

            // 清空当前回调
            this.callback = null

            // 使用工厂创建句柄并加载
            val handle = NativeHandleFactory.create(loadListener, listener)
            // The callback field was cleared just above after being passed into the listener, so a
            // second load() does not report to the same caller; the new handle reaches this.handle
            // only when it succeeds.
            handle.loadAd(this.context, placementId)
        }
    }

    /**
     * 检查前置条件
     *
     * @return 如果不满足条件返回true,否则返回false
     */
    protected fun checkPreconditions(): Boolean {
        // The checks run in a fixed order and the first failure decides the code: base library not
        // ready gives -100, DialogUtils unavailable gives -102, and cloud ads disabled gives -103.
        if (!isBaseLibReady()) {
            this.notifyFailure(-100, this.callback)
            return true
        }

        if (!DialogUtils.isAvailable()) {
            this.notifyFailure(-102, this.callback)
            return true
        }

        if (!this.isCloudAdsEnabled()) {
            this.notifyFailure(-103, this.callback)
            return true
        }

        return false
    }

    /**
     * 获取已加载的数据句柄
     *
     * @return 数据句柄,如果未加载返回null
     */
    open fun takeAd(): HANDLE_TYPE? {
        if (!isBaseLibReady()) {
            return null
        }

        // A handle is about to be consumed, so the callback is dropped and the reload started
        // below runs without one.
        if (this.handle != null) {
            this.callback = null
        }

        // The current handle is read before load() so the caller gets it. this.handle is then
        // cleared until a later load succeeds and sets it again.
        var ad: HANDLE_TYPE? = this.handle
        this.handle = null

        load()
        return ad
    }

    /**
     * 预览已加载的数据句柄
     *
     * @return 数据句柄,如果未加载返回null
     */
    open fun peekAd(): HANDLE_TYPE? {
        // Unlike takeAd, peeking leaves the handle in place and starts no load.
        return if (!isBaseLibReady()) null else this.handle
    }

    /**
     * 通知加载成功
     *
     * @param ad 数据句柄
     * @param listener 事件监听器
     */
    protected open fun notifyLoaded(ad: AdDataHandle?, listener: AdDataCallback<HANDLE_TYPE>?) {
        AdLog.logMessage("NativeAdmobAdLoader", "adLoaded")
        AppLogger.log("AdmobNativeAdLoader adLoaded.")

        // A null ad is logged as loaded but is neither stored nor reported.
        if (ad != null) {
            this.handle = ad as HANDLE_TYPE
            // onAdLoaded is posted through the handle's own scope on the main dispatcher instead
            // of being called directly.
            ad.scope.launch(Dispatchers.Main) {
                listener?.onAdLoaded(ad as HANDLE_TYPE)
            }
        }
    }

    /**
     * 通知加载失败
     *
     * @param code 错误码
     * @param listener 事件监听器
     */
    protected open fun notifyFailure(code: Int, listener: AdDataCallback<HANDLE_TYPE>?) {
        AdLog.logMessage(
            "NativeAdmobAdLoader",
            "adFailedToLoad: " + code + ". id = " + placementId
        )
        AppLogger.log(
            "AdmobNativeAdLoader adFailedToLoad: " + code + " id = " + placementId
        )

        // Failures are posted through GlobalScope rather than a handle's scope, so they can also
        // be delivered from checkPreconditions, where no new handle has been made.
        GlobalScope.launch(Dispatchers.Main) {
            listener?.onAdFailedToLoad(code)
        }
    }

    /**
     * 通知广告点击
     *
     * @param ad 数据句柄
     * @param listener 事件监听器
     */
    protected open fun notifyClicked(ad: AdDataHandle, listener: AdDataCallback<HANDLE_TYPE>?) {
        if (ad != null) {
            // The handle's own callback runs before the listener, inside the same Main coroutine.
            ad.scope.launch(Dispatchers.Main) {
                // 只对AdmobNativeDataHandle调用其事件回调
                (ad as? AdmobNativeDataHandle)?.let { it.getCallback()?.invoke(it) }
                listener?.onAdClicked(ad as HANDLE_TYPE)
            }
        }
    }

    /**
     * 通知广告打开
     *
     * @param ad 数据句柄
     * @param listener 事件监听器
     */
    protected open fun notifyOpened(ad: AdDataHandle, listener: AdDataCallback<HANDLE_TYPE>?) {
        // The ordering matches notifyClicked: the handle's own callback first, then the listener.
        if (ad != null) {
            ad.scope.launch(Dispatchers.Main) {
                // 只对AdmobNativeDataHandle调用其事件回调
                (ad as? AdmobNativeDataHandle)?.let { it.getCallback()?.invoke(it) }
                listener?.onAdOpened(ad as HANDLE_TYPE)
            }
        }
    }

    /**
     * 判断是否允许加载
     *
     * @return true表示允许,false表示不允许
     */
    protected val isLoadAllowed: Boolean
        get() {
            // The getter returns true, so whether load() goes on is decided by checkPreconditions
            // alone.
            return true
        }

    /**
     * 原生广告句柄工厂
     */
    private class NativeHandleFactory {
        companion object {
            fun create(
                loadListener: (AdmobNativeDataHandle) -> Unit,
                adListener: AdListener
            ): AdmobNativeDataHandle {
                // Each call makes a new handle, and the loader keeps it only through loadListener
                // once loading succeeds.
                return AdmobNativeDataHandle(loadListener, adListener)
            }
        }
    }

    companion object
}
