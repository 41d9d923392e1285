/*
 * Loads a rewarded ad into the shared handle field and hands it out one at a time. load() stops
 * with -100, -102 or -103 when a precondition fails. Otherwise it passes the callback into a
 * RewardedAdLoader, clears the field and has a new AdmobRewardedDataHandle load. On success the
 * listener stores the handle and calls onLoaded, and takeAd then hands it over and starts the next
 * load. clear() cancels a stored handle and drops both the handle and the callback.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.bravonex.ad.callback.AdStateCallback
import com.bravonex.ad.callback.RewardedAdLoader
import com.bravonex.ad.data.AdmobRewardedDataHandle
import com.bravonex.ad.log.AdLog
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.util.DialogUtils

/**
 * 激励广告加载器
 */
@Suppress(
    "PropertyName", "ProtectedInFinal", "FunctionName", "ConstPropertyName",
    "MemberVisibilityCanBePrivate", "UNUSED_VARIABLE"
)
class RewardedAdmobAdLoader(
    context: Context,
    placementId: String
) : AdLoader2<AdmobRewardedDataHandle, AdStateCallback>(context, placementId) {

    /**
     * 加载激励广告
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

        if (this.isLoadAllowed) {
            AppLogger.log("RewardedeAdmobAdLoader load ad." + " placement id = " + placementId)
            AdLog.logMessage("RewardedAdmobAdLoader", "load")

            // 创建事件监听器
            val listener: RewardedAdLoader = object : RewardedAdLoader(this.callback) {
                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    // A failure is passed on only when the listener's ad is set; while ad is null
                    // the error never reaches the callback.
                    if (this.ad != null) {
                        notifyFailed(errorCode, this.listener)
                    }
                }

                override fun onRewardedAdLoaded() {
                    this.ad?.let {
                        // The handle is stored before notifying, so a takeAd called from onLoaded
                        // already finds it.
                        this@RewardedAdmobAdLoader.handle = it
                        this@RewardedAdmobAdLoader.notifyLoaded(it, this.listener)
                    }
                }
            }

            // 清空当前回调
            this.callback = null

            // 使用工厂创建句柄并加载
            val handle = RewardedHandleFactory.create(listener)
            handle.loadAd(this.context, placementId)
        }
    }

    /**
     * 获取已加载的激励广告
     *
     * @return 激励广告数据句柄,如果未加载返回null
     */
    fun takeAd(): AdmobRewardedDataHandle? {
        if (!isBaseLibReady()) {
            return null
        }

        // Consuming a handle drops the callback, so the reload started below reports to no one.
        if (this.handle != null) {
            this.callback = null
        }

        var ad: AdmobRewardedDataHandle? = this.handle
        this.handle = null

        // The handle was read and cleared first, so the caller gets the old ad while the field
        // waits for the new load.
        load()
        return ad
    }

    /**
     * 清理激励广告句柄
     */
    fun clear() {
        this.callback = null

        // Both branches leave the field null, and cancel() runs only when a handle was stored.
        this.handle?.let { rewardedHandle ->
            rewardedHandle.cancel()
            this.handle = null
        } ?: run {
            this.handle = null
        }
    }

    /**
     * 通知加载成功
     *
     * @param ad 数据句柄
     * @param listener 事件监听器
     */
    protected fun notifyLoaded(ad: AdmobRewardedDataHandle, listener: AdStateCallback?) {
        // Called synchronously from the listener, whereas the native loader posts to the main
        // thread.
        listener?.onLoaded(ad)
    }

    /**
     * 通知加载失败
     *
     * @param code 错误码
     * @param listener 事件监听器
     */
    protected fun notifyFailed(code: Int, listener: AdStateCallback?) {
        listener?.onLoadFailed(code)
    }

    /**
     * 判断是否允许加载
     *
     * @return true表示允许,false表示不允许
     */
    protected val isLoadAllowed: Boolean
        get() {
            return true
        }

    /**
     * 检查前置条件
     *
     * @return 如果不满足条件返回true,否则返回false
     */
    protected fun checkPreconditions(): Boolean {
        // Same order and codes as the native loader: base library -100, DialogUtils -102, cloud
        // ads -103, and the first failure wins.
        if (!isBaseLibReady()) {
            this.notifyFailed(-100, this.callback)
            return true
        }

        if (!DialogUtils.isAvailable()) {
            this.notifyFailed(-102, this.callback)
            return true
        }

        if (!this.isCloudAdsEnabled()) {
            this.notifyFailed(-103, this.callback)
            return true
        }

        return false
    }

    /**
     * 激励广告句柄工厂
     */
    private class RewardedHandleFactory {
        companion object {
            fun create(loadCallback: RewardedAdLoader): AdmobRewardedDataHandle {
                return AdmobRewardedDataHandle(loadCallback)
            }
        }
    }

    companion object
}
