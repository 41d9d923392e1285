package com.bravonex.app.apiservices

import com.bravonex.baselib.network.BaseHttpFactory
import okhttp3.OkHttpClient

class ClientBuilderProvider : BaseHttpFactory() {

    /**
     * Exposes the inherited builder; caller is passed straight through to newClientBuilder.
     */
    fun getClientBuilder(caller: String): OkHttpClient.Builder {
        return newClientBuilder(caller)
    }
}
