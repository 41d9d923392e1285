package com.bravonex.baselib.analytics.grid

import com.bravonex.baselib.event.StatsEvent

/**
 * Main-page behaviour event: which entry (store 11, camera 21, tools 2, tools-page promotion 14,
 * layout card 30, banner 1/22-24, ...) was shown, clicked, seen or left, with the feature and the
 * content id inside it and three extra codes.
 * name: grid_mainpage_behavior
 */
class BehaviorReporter(
    private val entry: Byte,
    private val feature: Byte,
    private val contentId: Int,
    private val act: Byte,
    private val extra1: Byte,
    private val extra2: Byte,
    private val extra3: Byte
) : StatsEvent() {

    override fun getEventName(): String = "grid_mainpage_behavior"

    override fun toString(): String =
        "entry=$entry&feature=$feature&content_id=$contentId&act=$act&extra1=$extra1&extra2=$extra2&extra3=$extra3"

    companion object {
        const val ACT_SHOW: Byte = 1
        const val ACT_CLICK: Byte = 2
        const val ACT_EXIT: Byte = 3
        const val ACT_IMPRESSION: Byte = 4

        private fun send(entry: Int, act: Byte, feature: Int, value: Int) {
            BehaviorReporter(entry.toByte(), feature.toByte(), value, act, 0, 0, 0).reportAsync()
        }

        @JvmStatic
        fun reportShow(entry: Int) = send(entry, ACT_SHOW, 0, 0)

        @JvmStatic
        fun reportClick(entry: Byte) = send(entry.toInt(), ACT_CLICK, 0, 0)

        @JvmStatic
        fun reportImpression(entry: Byte) = send(entry.toInt(), ACT_IMPRESSION, 0, 0)

        @JvmStatic
        fun reportExit(entry: Int) = send(entry, ACT_EXIT, 0, 0)

        /** A click on the entry, naming the feature clicked and a value. */
        @JvmStatic
        fun report(entry: Int, feature: Int, value: Int) = send(entry, ACT_CLICK, feature, value)

        @JvmStatic
        fun reportFeatureClick(entry: Int, feature: Int, value: Int) = send(entry, ACT_CLICK, feature, value)
    }
}
