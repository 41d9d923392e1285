package com.bravonex.ad.loader

import android.content.Context

abstract class AdHandle {
    interface Listener {
        fun onLoaded()

        fun onFailed()
    }

    /**
     * Callers assign this to hear load results; subclasses notify it.
     */
    var listener: Listener? = null

    /**
     * Subclasses raise this for an in-flight request; loaders read it to avoid starting a second
     * one.
     */
    private var loading = false

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean {
        return loading
    }

    abstract fun load(context: Context)

    abstract fun isReady(): Boolean
}
