/*
 * Wraps the native loader so that taking and peeking both return null while
 * AdConfig.isSocialAdOn() is false.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.bravonex.ad.config.AdConfig
import com.bravonex.ad.data.AdDataHandle
import com.bravonex.ad.data.AdmobNativeDataHandle

/**
 * 受配置开关控制的原生广告加载器
 *
 * 仅在配置开关开启时返回已加载或预览的广告
 */
@Suppress("PropertyName", "ProtectedInFinal", "UNUSED_VARIABLE")
class FilteredNativeAdLoader(
    context: Context,
    placementId: String
) : NativeBaseAdmobAdLoader<AdDataHandle?>(context, placementId) {

    /**
     * 获取已加载的原生广告
     *
     * @return 原生广告数据句柄,如果未加载或开关关闭返回null
     */
    override fun takeAd(): AdDataHandle? {
        // Routes through takeNativeAd so the switch check also applies to callers holding the base
        // type.
        return this.takeNativeAd()
    }

    /**
     * 预览已加载的原生广告
     *
     * @return 原生广告数据句柄,如果未加载或开关关闭返回null
     */
    override fun peekAd(): AdDataHandle? {
        return this.peekNativeAd()
    }

    /**
     * 获取已加载的原生广告(带开关检查)
     *
     * @return AdmobNativeDataHandle类型的原生广告数据句柄
     */
    fun takeNativeAd(): AdmobNativeDataHandle? {
        // With the switch off, null comes back before super.takeAd(), so the stored handle is kept
        // and no new load starts; with it on, the base take hands the handle over and starts a
        // reload.
        return if (!AdConfig.isSocialAdOn()) null else super.takeAd() as AdmobNativeDataHandle?
    }

    /**
     * 预览已加载的原生广告(带开关检查)
     *
     * @return AdmobNativeDataHandle类型的原生广告数据句柄
     */
    fun peekNativeAd(): AdmobNativeDataHandle? {
        return if (!AdConfig.isSocialAdOn()) null else super.peekAd() as AdmobNativeDataHandle?
    }
}
