/*
 * Keeps one FacebookInterstitialHandle per placement; load does nothing until setContext has been
 * called or while placementId is empty.
 */
package com.bravonex.ad.loader

import android.content.Context

class FacebookInterstitialLoader(placementId: String) : AdHolder(placementId) {
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    override fun load() {
        val context = this.context ?: return
        if (placementId.isEmpty()) return
        // A new handle is made only when the current one is missing, or is neither ready nor
        // loading, so a request in flight is never replaced.
        if (!isHandleReady()) {
            if (handle != null) {
                if (handle!!.isLoading()) return
            }
            handle = FacebookInterstitialHandle(placementId)
            handle?.load(context)
        }
    }

    private fun isHandleReady(): Boolean {
        return handle?.isReady() ?: false
    }
}
