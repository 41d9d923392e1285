/*
 * Callback for flip changes on a layer, both combined and per axis.
 */
package com.bravonex.app.release.gridtemplate.core

interface LayerFlipListener {
    fun onFlipStateChanged(isFlipped:Boolean)
    fun onHFlipChanged(isHFlipped:Boolean)
    fun onVFlipChanged(isVFlipped:Boolean)
}
