/*
 * Callback to hide, and to apply visibility returning a Boolean.
 */
package com.bravonex.app.release

interface VisibilityListener {
    fun onHide()
    fun applyVisibility(isVisible: Boolean): Boolean
}
