/*
 * Retrofit endpoints that fetch a raw response body from a relative path, either by GET or by POST
 * with caller headers and a body.
 */
package com.bravonex.app.apiservices

import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface DownloadApiService {
    /**
     * encoded = true keeps '/' and '?' in path unescaped.
     */
    @GET("{path}")
    fun getFile(@Path(value = "path", encoded = true) path: String): Deferred<ResponseBody>

    @POST("{path}")
    fun getFileWithPost(@Path("path") path: String, @HeaderMap maps: Map<String, String>, @Body body: RequestBody): Deferred<ResponseBody>
}
