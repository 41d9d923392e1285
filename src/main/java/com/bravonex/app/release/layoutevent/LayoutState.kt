/*
 * Records whether a layout is custom, fixed at construction, plus a mutable count.
 */
package com.bravonex.app.release.layoutevent

class LayoutState (val custom: Boolean = false) {
        var count: Int = 0
    }
