package com.bravonex.baselib.analytics.grid

import com.bravonex.baselib.event.StatsEvent

/**
 * Main-page behaviour event: which entry (store 11, camera 21, tools 2, layout card 30, banner
 * 1/22-24, ...) was shown, clicked, seen or left, with the feature inside it.
 * name: grid_mainpage_behavior
 */
class BehaviorReporter(
    private val entry: Byte,
    private val act: Byte,
    private val feature: Int,
    private val value: Int
) : StatsEvent() {

    override fun getEventName(): String = "grid_mainpage_behavior"

    override fun toString(): String = "entry=$entry&act=$act&feature=$feature&value=$value"

    companion object {
        const val ACT_SHOW: Byte = 1
        const val ACT_CLICK: Byte = 2
        const val ACT_EXIT: Byte = 3
        const val ACT_IMPRESSION: Byte = 4

        private fun send(entry: Int, act: Byte, feature: Int, value: Int) {
            BehaviorReporter(entry.toByte(), act, feature, value).reportAsync()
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
