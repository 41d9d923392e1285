/*
 * Adds a block-word check and failure reporting to the native loader. Taking or peeking returns
 * the stored ad only when it is an AdmobNativeDataHandle whose body text passes BlockWordFilter;
 * otherwise null comes back and the handle stays stored. Each failure first sends a
 * GridSplashAdEvent and records a mapped errorCode, then goes through the base failure path.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.bravonex.ad.ads.BlockWordFilter
import com.bravonex.ad.callback.AdDataCallback
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle
import com.bravonex.baselib.analytics.grid.GridSplashAdEvent

/**
 * 启动广告加载器
 *
 * 按文本过滤器校验广告内容,并在加载失败时上报事件、记录错误码
 */
@Suppress(
    "PropertyName",
    "ProtectedInFinal",
    "UNUSED_VARIABLE",
    "PropertyName",
    "ConstPropertyName",
    "MemberVisibilityCanBePrivate"
)
open class SplashAdmobAdLoader(
    context: Context,
    posId: String
) : NativeBaseAdmobAdLoader<AdDataHandle?>(context, posId) {

    private val tag = "SplashAdmobAdLoader"
    /**
     * Starts at 0 and holds the mapped code of the latest failure; it is not reset when a load
     * succeeds.
     */
    var errorCode = 0
        private set

    /**
     * 获取已加载的广告
     *
     * @return 数据句柄,如果未加载返回null
     */
    override fun takeAd(): AdDataHandle? {
        return this.takeValidAd()
    }

    /**
     * 预览已加载的广告
     *
     * @return 数据句柄,如果未加载返回null
     */
    override fun peekAd(): AdDataHandle? {
        return this.peekValidAd()
    }

    /**
     * 根据文本过滤器验证并获取广告(原生广告)
     *
     * @return AdmobNativeDataHandle数据句柄,如果验证失败返回null
     */
    open fun takeValidAd(): AdmobNativeDataHandle? {
        if (!isBaseLibReady()) {
            return null
        }

        var nativeHandle: AdmobNativeDataHandle? = null
        val handle = this.handle

        // When the body is rejected, super.takeAd() is skipped, so the handle is neither consumed
        // nor replaced by a new load.
        if (handle is AdmobNativeDataHandle &&
            BlockWordFilter.getInstance().isTextAllowed(handle.data?.body)
        ) {
            nativeHandle = super.takeAd() as AdmobNativeDataHandle?
        }

        return nativeHandle
    }

    /**
     * 根据文本过滤器验证并预览广告(原生广告)
     *
     * @return AdmobNativeDataHandle数据句柄,如果验证失败返回null
     */
    open fun peekValidAd(): AdmobNativeDataHandle? {
        // There is no base-lib check here; super.peekAd() applies it after the filter
        // passes.
        var nativeData: AdmobNativeDataHandle? = null

        if (this.handle is AdmobNativeDataHandle) {
            val body = (this.handle as AdmobNativeDataHandle?)?.data?.body
            if (BlockWordFilter.getInstance().isTextAllowed(body)) {
                nativeData = super.peekAd() as AdmobNativeDataHandle?
            }
        }

        return nativeData
    }

    /**
     * 通知加载失败
     *
     * 上报未展示事件,记录转换后的错误码
     */
    override fun notifyFailure(code: Int, listener: AdDataCallback<AdDataHandle?>?) {
        // For example, -100 and -103 both report NOSHOW_TYPE_3, -102 reports NOSHOW_TYPE_1, and
        // any other code, including -101, falls to NOSHOW_TYPE_4.
        val noshowType = when (code) {
            -100 -> GridSplashAdEvent.NOSHOW_TYPE_3
            -102 -> GridSplashAdEvent.NOSHOW_TYPE_1
            -103 -> GridSplashAdEvent.NOSHOW_TYPE_3
            else -> GridSplashAdEvent.NOSHOW_TYPE_4
        }

        GridSplashAdEvent(
            GridSplashAdEvent.ACT_2,
            "",
            noshowType
        ).reportAsync()

        // 错误码映射
        this.errorCode = when (code) {
            -101 -> 2
            -100 -> 5
            else -> code
        }

        // errorCode is set before the base call: -101 becomes 2, -100 becomes 5, and any other
        // code such as -103 is kept as it is.
        super.notifyFailure(code, listener)
    }
}
