package com.bravonex.baselib.network.interceptor

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request to the given server: the scheme, host and port of each request URL are
 * replaced by those of baseUrl (the path and query stay). An unparsable baseUrl changes nothing.
 */
class ServerUrlInterceptor(baseUrl: String) : Interceptor {
    private val base: HttpUrl? = HttpUrl.parse(baseUrl)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val target = base ?: return chain.proceed(request)
        val url = request.url().newBuilder()
            .scheme(target.scheme())
            .host(target.host())
            .port(target.port())
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
