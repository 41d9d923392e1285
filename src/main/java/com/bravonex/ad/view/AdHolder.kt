/*
 * Holds one process-wide AdViewEntry slot that callers set and read; it starts null.
 */
package com.bravonex.ad.view

object AdHolder{
    var ad:AdViewEntry? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }
}
