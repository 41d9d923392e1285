/*
 * Creates Retrofit service proxies, building a new OkHttp client setup on each call. createService
 * picks one of three stored server URLs according to Platform flags and trims its trailing slash.
 * It then gets a builder from ApiClientBuilder, adds the app's interceptors ahead of any the
 * caller passes, sets timeouts from Platform.getPointsLimit() and plugs in Gson conversion and a
 * coroutine call adapter. URL arguments that are not empty overwrite the stored fields, so they
 * become the defaults for later calls on the same instance.
 */
package com.bravonex.app.api

import android.text.TextUtils
import com.bravonex.app.points.PointsConfig as Platform
import com.bravonex.baselib.network.interceptor.ServerUrlInterceptor
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ApiClient {

    private lateinit var clientBuilder: OkHttpClient.Builder

    private val noCacheInterceptor = NoCacheInterceptor
    private val timeZoneInterceptor = TimeZoneInterceptor

    //production-server
    private var productionServerUrl: String = Platform.getProductionHost()

    //development-server
    private var devServerUrl: String = Platform.getDevCdnHost()

    //test-server
    private var localMockServerUrl: String = defaultUrl

    companion object {
        private var defaultUrl = "http://203.0.113.10:8005/"
        private const val httpsServerUrl = "https://203.0.113.10:8005/"
    }

    /**
     * Builds a Retrofit service for [clz] against the server selected by [Platform].
     */
    fun <T> createService(
        clz: Class<T>,
        interceptors: List<Interceptor> = ArrayList(),
        productionUrl: String = productionServerUrl,
        devUrl: String = devServerUrl,
        mockUrl: String = localMockServerUrl,
        useAppUrlInterceptor: Boolean = true
    ): T {
        // Because the parameter defaults are these same fields, leaving out an argument or passing
        // an empty string keeps the URL stored earlier.
        if (!TextUtils.isEmpty(productionUrl)) {
            productionServerUrl = productionUrl
        }
        if (!TextUtils.isEmpty(devUrl)) {
            devServerUrl = devUrl
        }
        if (!TextUtils.isEmpty(mockUrl)) {
            localMockServerUrl = mockUrl
        }

        // Mock wins over dev: when Platform.isEnabled() is true, Platform.isSignedIn() is never
        // checked, and production is used only when both are false.
        var baseUrl = when {
            Platform.isEnabled() -> localMockServerUrl
            Platform.isSignedIn() -> devServerUrl
            else -> productionServerUrl
        }

        if(!TextUtils.isEmpty(baseUrl) && baseUrl.last() == '/') {
            baseUrl = baseUrl.substring(0, baseUrl.length - 1)
        }

        clientBuilder = ApiClientBuilder().createBuilder("PointApi")

        // OkHttp runs application interceptors in the order they are added, so
        // ServerUrlInterceptor always runs first; DeviceIdInterceptor is added only when
        // useAppUrlInterceptor is true.
        if (useAppUrlInterceptor) {
            clientBuilder
                    .addInterceptor(ServerUrlInterceptor(baseUrl))
                    .addInterceptor(DeviceIdInterceptor())
        } else {
            clientBuilder.addInterceptor(ServerUrlInterceptor(baseUrl))
        }

        clientBuilder
                .addInterceptor(noCacheInterceptor)
                .addInterceptor(CommonHeaderInterceptor())

        // Caller interceptors are added last, so they run after the common headers are set and can
        // replace them.
        interceptors.forEach {
            clientBuilder.addInterceptor(it)
        }

        clientBuilder.connectTimeout(Platform.getPointsLimit(), TimeUnit.SECONDS)
        clientBuilder.readTimeout(Platform.getPointsLimit(), TimeUnit.SECONDS)
        clientBuilder.writeTimeout(Platform.getPointsLimit(), TimeUnit.SECONDS)

        return Retrofit.Builder()
                .baseUrl("$baseUrl/")
                .client(clientBuilder.build())
                .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(clz)
    }

    private object NoCacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // FORCE_NETWORK marks the request as no-cache, so OkHttp's response cache is not used
            // to answer it.
            val request = chain.request().newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK).build()
            return chain.proceed(request)
        }

    }

    private object TimeZoneInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
            val cal = TimeZone.getDefault()

            return chain.proceed(request.header("X-TimeZone", cal.id).build())
        }
    }

}
