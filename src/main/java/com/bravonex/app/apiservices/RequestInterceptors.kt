/*
 * Shared OkHttp interceptors. The public one makes every request bypass the cache and go to the
 * network. The private one adds the device's default time zone id as an X-TimeZone header.
 */
package com.bravonex.app.apiservices

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.TimeZone

object RequestInterceptors {
    val headerInterceptor: Interceptor = HeaderInterceptor

    private val timeZoneInterceptor: Interceptor = TimeZoneInterceptor

    /**
     * Applies a fixed cache-control policy to every request.
     * */
    private object HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            // The request built here is discarded; the cache header stays on builder, which is
            // built again below.
            builder.cacheControl(CacheControl.FORCE_NETWORK).build()
            return chain.proceed(builder.build())
        }
    }

    private object TimeZoneInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val builder = chain.request().newBuilder()
            // The id is the zone name, for example "Europe/Paris".
            return chain.proceed(builder.header("X-TimeZone", TimeZone.getDefault().id).build())
        }
    }
}
