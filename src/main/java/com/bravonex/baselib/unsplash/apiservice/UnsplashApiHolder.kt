package com.bravonex.baselib.unsplash.apiservice

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.bravonex.baselib.unsplash.data.NetworkEndpoints
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class UnsplashApiHolder private constructor() {

    companion object {

        /**
         * Built once, on first access to the companion, and shared by every repository call. The
         * coroutine adapter lets endpoints return awaitable results.
         */
        val api: NetworkEndpoints = Retrofit.Builder()
                .baseUrl("https://api.unsplash.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(NetworkEndpoints::class.java)
    }
}
