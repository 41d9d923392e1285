package com.bravonex.baselib.analytics.grid

/**
 * Result-page ad funnel event: ad type (1 AdMob interstitial, 3 native self-promotion), action
 * (1 loaded, 2 not shown, 3 shown, 4 closed), the reason it was not shown, placement and scene
 * (1 result page, 2 elsewhere). Built with the setters, then sent with report().
 * name: grid_result_ad
 */
class AdEventBuilder : GridEvent() {
    private var adType: Byte = 0
    private var action = 0
    private var reason = 0
    private var placement = 0
    private var scene: Byte = 0

    fun setAdType(adType: Byte) = apply { this.adType = adType }

    fun setAction(action: Int) = apply { this.action = action }

    fun setReason(reason: Int) = apply { this.reason = reason }

    fun setPlacement(placement: Int) = apply { this.placement = placement }

    fun setScene(scene: Byte) = apply { this.scene = scene }

    override fun getEventName(): String = "grid_result_ad"

    override fun toString(): String =
        "ad_type=$adType&action=$action&reason=$reason&placement=$placement&scene=$scene"

    companion object {
        /**
         * The placement reported for an ad style: the style, times ten, plus 1 when the single
         * edit picks videos as well as photos.
         */
        @JvmStatic
        fun placementKey(style: Int, chooseVideo: Boolean): Int = style * 10 + if (chooseVideo) 1 else 0
    }
}
