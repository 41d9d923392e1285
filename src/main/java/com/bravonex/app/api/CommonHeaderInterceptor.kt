/*
 * Adds headers that describe the client to each request passing through it: country from the
 * default locale, a locale string, the app version name, the platform, the OS release and an app
 * ID. header() replaces any earlier value with the same name.
 */
package com.bravonex.app.api

import android.os.Build
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

class CommonHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val headerBuilder = request.newBuilder()

        val cal = Locale.getDefault()
        return chain.proceed(headerBuilder.header("X-Country", FragmentUtils.formatCountry(cal.country))
                .header("X-Locale", FragmentUtils.getLocaleString())
                .header("X-Version", FragmentUtils.getVersionName(TheApplication.getApplication().applicationContext)!!)
                .header("X-Platform", "android")
                .header("X-PlatformVersion", Build.VERSION.RELEASE)
                .header("X-AppID", "YOUR_APP_ID")
                .build())
    }
}
