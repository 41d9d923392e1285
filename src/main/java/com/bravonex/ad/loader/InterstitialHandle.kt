/*
 * Adds showing and display-event callbacks to AdHandle; every InterstitialListener method defaults
 * to doing nothing.
 */
package com.bravonex.ad.loader

abstract class InterstitialHandle : AdHandle() {
    interface InterstitialListener {
        fun onDisplayed() {}
        fun onImpression() {}
        fun onClicked() {}
        fun onDismissed() {}
    }

    var interstitialListener: InterstitialListener? = null

    abstract fun show(): Boolean
}
