package com.bravonex.cloudlib

import android.content.Context

/**
 * Entry point of the cloud library: holds the app's client proxy and the edit config built from
 * it.
 */
class CloudLibrary private constructor() {

    var clientProxy: CloudClientProxy? = null
        private set

    fun setClientProxy(proxy: CloudClientProxy): CloudLibrary {
        clientProxy = proxy
        return this
    }

    /** Builds the edit config from the client proxy and hands it to CloudLibManager. */
    fun loadConfig(context: Context): CloudLibrary {
        CloudLibManager.INSTANCE.setCloudEditConfig(CloudEditConfig(clientProxy))
        return this
    }

    companion object {
        private val instance = CloudLibrary()

        @JvmStatic
        fun getInstance(): CloudLibrary = instance
    }
}
