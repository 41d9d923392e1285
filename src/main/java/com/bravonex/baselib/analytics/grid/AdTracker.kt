package com.bravonex.baselib.analytics.grid

import com.bravonex.baselib.event.StatsEvent

/**
 * Full-screen ad events: shown, clicked, returned to, exited (1 home key, 2 back, 3 closed) and
 * failures, with the mediation adapter, ad unit and the page the ad was shown from.
 * name: grid_ad_event
 */
object AdTracker {
    /** Reports are sent only while this is on. */
    @JvmField
    var reportEnabled: Boolean = true

    /** Whether a full-screen ad is on screen now. */
    @JvmField
    var adShowing: Boolean = false

    private class AdEvent(
        private val act: Byte,
        private val adapter: String,
        private val adUnit: String,
        private val page: String,
        private val value: Int
    ) : StatsEvent() {
        override fun getEventName(): String = "grid_ad_event"
        override fun toString(): String = "act=$act&adapter=$adapter&unit=$adUnit&page=$page&value=$value"
    }

    private fun send(act: Byte, adapter: String?, adUnit: String?, page: String?, value: Int) {
        if (!reportEnabled) return
        AdEvent(act, adapter ?: "", adUnit ?: "", page ?: "", value).reportAsync()
    }

    @JvmStatic
    fun reportEvent(act: Byte, adapter: String?, adUnit: String?, value: Int) = send(act, adapter, adUnit, "", value)

    @JvmStatic
    fun reportExit(adapter: String?, adUnit: String?, exitType: Int) = send(6, adapter, adUnit, "", exitType)

    @JvmStatic
    fun trackAdEvent(act: Int, adapter: String?, adUnit: String?, page: Int) =
        send(act.toByte(), adapter, adUnit, page.toString(), 0)

    @JvmStatic
    fun trackAdFailure(code: Int, adapter: String?, page: Int) = send(7, adapter, "", page.toString(), code)
}
