/*
 * Builds Retrofit service proxies whose calls return coroutine Deferred results, choosing a base
 * URL from three hosts the factory remembers. Each buildService call first stores any non-empty
 * host it is given. It then picks mock over dev over production and normalises the trailing slash.
 * Last, it builds an OkHttp client from ClientBuilderProvider with the caller's interceptors and
 * one timeout shared by connect, read and write.
 */
package com.bravonex.app.apiservices

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

open class ApiServiceFactory(private var productionUrl: String = "", private var devUrl: String = "", private var mockUrl: String = "") {
    private var clientBuilder: OkHttpClient.Builder? = null

    fun <T> buildService(
        clz: Class<T>,
        interceptors: List<Interceptor> = ArrayList(),
        productionHost: String = productionUrl,
        devHost: String = devUrl,
        mockHost: String = mockUrl,
        useMock: Boolean = false,
        useDev: Boolean = false,
        timeoutSecond: Long = 30
    ): T {
        // A non-empty argument overwrites the stored host, so later calls on the same factory that
        // omit it reuse it. An empty argument keeps the old value.
        if (!TextUtils.isEmpty(productionHost)) productionUrl = productionHost
        if (!TextUtils.isEmpty(devHost)) devUrl = devHost
        if (!TextUtils.isEmpty(mockHost)) mockUrl = mockHost

        // useMock wins over useDev; for example useMock=false and useDev=true picks devUrl.
        val baseUrl = if (useMock) mockUrl else if (useDev) devUrl else productionUrl
        val url = if (!TextUtils.isEmpty(baseUrl) && baseUrl[baseUrl.length - 1] == '/') {
            baseUrl.substring(0, baseUrl.length - 1)
        } else {
            baseUrl
        }

        clientBuilder = ClientBuilderProvider().getClientBuilder("GenericApiBase")
        // Interceptors are added in list order, which is the order OkHttp runs them.
        interceptors.run { forEach { clientBuilder!!.addInterceptor(it) } }
        clientBuilder!!.apply {
            connectTimeout(timeoutSecond, TimeUnit.SECONDS)
            readTimeout(timeoutSecond, TimeUnit.SECONDS)
            writeTimeout(timeoutSecond, TimeUnit.SECONDS)
        }
        // Build client after adding interceptors
        val client = clientBuilder!!.build()

        val retrofit = Retrofit.Builder()
            .baseUrl("$url/")
            .client(client)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .addCallAdapterFactory(com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory())
            .build()
        return retrofit.create(clz)
    }


}
