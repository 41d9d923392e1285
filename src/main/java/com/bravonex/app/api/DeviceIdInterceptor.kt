/*
 * Adds the Android ID as X-DeviceID and its last character as X-DeviceTailID; for example "a1b2"
 * gives the tail "2", and a null or empty ID sends both headers empty.
 */
package com.bravonex.app.api

import android.text.TextUtils
import com.bravonex.baselib.release.GdprCheckUtils
import okhttp3.Interceptor
import okhttp3.Response

class DeviceIdInterceptor : Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val deviceId = GdprCheckUtils.getAndroidId()
        return chain.proceed(chain.request().newBuilder()
                .header("X-DeviceID", deviceId ?: "")
                .header("X-DeviceTailID", if (TextUtils.isEmpty(deviceId)) "" else deviceId!!.substring(deviceId.length - 1))
                .build())
    }
}
