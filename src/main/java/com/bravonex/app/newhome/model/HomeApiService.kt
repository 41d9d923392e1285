/*
 * Declares the Retrofit GET for the home page config; the caller supplies the header and query
 * maps.
 */
package com.bravonex.app.newhome.model

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap

interface HomeApiService {

    @GET("v2/remote/config")
    fun getHomeData(
        @HeaderMap headers: Map<String, String>,
        @QueryMap queries: Map<String, String>
    ): Call<HomePageResponse>
}
