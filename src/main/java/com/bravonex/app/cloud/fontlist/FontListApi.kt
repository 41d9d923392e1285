/*
 * Retrofit endpoints GET /v2/font and /v3/font; each sends the given map as query parameters and
 * returns a Deferred JsonObject.
 */
package com.bravonex.app.cloud.fontlist

import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * 网络调用 API
 */
interface FontListApi {
    @GET("/v2/font")
    fun queryFontList(@QueryMap params: Map<String, String>): Deferred<JsonObject>

    @GET("/v3/font")
    fun queryFontListV3Async(@QueryMap params: Map<String, String>): Deferred<JsonObject>
}
