/*
 * Binds the native Admob loader base to AdmobNativeDataHandle, passing context and placement id
 * straight through.
 */
package com.bravonex.ad.loader

import android.content.Context
import com.bravonex.ad.data.AdmobNativeDataHandle

class AdmobNativeAdLoader(context: Context, placementId: String) : NativeBaseAdmobAdLoader<AdmobNativeDataHandle>(context, placementId)
