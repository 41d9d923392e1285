/*
 * Records a display or click on a main-page feature as event bizny_mainpage. The caller fixes
 * feature and action, and portal and key feature default to code 0. The network flag is not
 * stored: it is read from the app context each time toString builds the report string. Data-class
 * equality therefore covers only the four constructor fields and ignores connectivity.
 */
package com.bravonex.baselib.analytics.event

import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.util.DialogUtils

data class MainPageEvent(
    private val feature: Feature,
    private val act: Action,
    private val portal: Portal = Portal.OTHER,
    private val keyFeature: KeyFeature = KeyFeature.OTHER
) : BaseEvent() {
    companion object {
        /**
         * Queries DialogUtils with the application context on every call; when the network is
         * available this gives code 1, otherwise code 2.
         */
        private fun getNetworkState(): NetworkState {
            return if (DialogUtils.isNetworkAvailable(TheApplication.getAppContext())) {
                NetworkState.HAS_NETWORK
            } else {
                NetworkState.NO_NETWORK
            }
        }
    }

    enum class Feature(private val value: Byte) {
        HOME(1),
        MAIN_FUNC(2),
        SETTING(3),
        PREMIUM(4),
        PROMOTION(5),
        MY_PROFILE(6)
        ;

        fun getValue(): Byte = value
    }

    enum class Action(private val value: Byte) {
        DISPLAY(1),
        CLICK(2)
        ;

        fun getValue(): Byte = value
    }

    enum class NetworkState(private val value: Byte) {
        HAS_NETWORK(1),
        NO_NETWORK(2)
        ;

        fun getValue(): Byte = value
    }

    enum class Portal(private val value: Byte) {
        OTHER(0),
        MAIN_FUNC(1),
        SHARE_VIA(2)
        ;

        fun getValue(): Byte = value
    }

    enum class KeyFeature(private val value: Byte) {
        OTHER(0),
        WATERMARK(1),
        GRID(2),
        EDIT(3),
        BATCH(4)
        ;

        fun getValue(): Byte = value
    }

    override fun getEventName(): String = "bizny_mainpage"

    /**
     * E.g. MainPageEvent(Feature.PREMIUM, Action.CLICK) while online yields
     * feature=4&act=2&net_yn=1&portal=0&keyfeature=0.
     */
    override fun toString(): String {
        return "feature=${feature.getValue()}&act=${act.getValue()}&net_yn=" +
            "${getNetworkState().getValue()}&portal=${portal.getValue()}&keyfeature=${keyFeature.getValue()}"
    }

}
