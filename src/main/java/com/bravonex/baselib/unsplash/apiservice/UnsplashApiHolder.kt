package com.bravonex.baselib.unsplash.apiservice

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.bravonex.baselib.unsplash.data.NetworkEndpoints
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class UnsplashApiHolder private constructor() {

    companion object {
        /** The setting (system property) that points the Unsplash API elsewhere, e.g. at a local server. */
        const val BASE_URL_PROPERTY = "unsplash.api.base_url"

        /**
         * Built once, when the companion object is first used, so the system property is read only
         * then. Setting it after that has no effect. Retrofit requires the base URL to end in "/".
         */
        val api: NetworkEndpoints = Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, "https://api.unsplash.com/")!!)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(NetworkEndpoints::class.java)
    }
}
