package com.bravonex.ad.callback

/**
 * Events of one ad placement, passed the handle the event belongs to. Every method has an empty
 * default, so a caller overrides only the events it needs.
 */
interface AdDataCallback<in T> {
    fun onAdLoaded(data: T) {}

    fun onAdFailedToLoad(errorCode: Int) {}

    fun onAdShown(data: T) {}

    fun onAdClicked(data: T) {}

    fun onAdOpened(data: T) {}
}
