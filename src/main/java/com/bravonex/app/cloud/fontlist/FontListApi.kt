package com.bravonex.app.cloud.fontlist

import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import retrofit2.c.f
import retrofit2.c.u

/**
 * 网络调用 API
 */
interface FontListApi {
    /**
     * Called by FontListRepository with buildCommonParams; the repository parses the JSON body.
     */
    @f(a = "/v2/font")
    fun queryFontList(@u params: Map<String, String>): Deferred<JsonObject>

    @f(a = "/v3/font")
    fun queryFontListV3Async(@u params: Map<String, String>): Deferred<JsonObject>
}
