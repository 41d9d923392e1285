package com.bravonex.app.api

import com.bravonex.baselib.network.BaseHttpFactory
import okhttp3.OkHttpClient

/**
 * Delegates to the static BaseHttpFactory.newClientBuilder and passes caller through unchanged.
 */
class ApiClientBuilder : BaseHttpFactory() {

    fun createBuilder(caller: String): OkHttpClient.Builder {
        return newClientBuilder(caller)
    }
}
