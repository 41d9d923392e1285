package com.bravonex.ad.loader

import android.content.Context
import com.bravonex.ad.data.AdmobNativeDataHandle

/**
 * 预加载原生广告加载器
 */
@Suppress("PropertyName", "ProtectedInFinal", "UNUSED_VARIABLE")
class PreloadNativeAdLoader(
    context: Context,
    placementId: String
) : NativeBaseAdmobAdLoader<AdmobNativeDataHandle>(context, placementId) {
}
