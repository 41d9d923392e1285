/*
 * Holds the fixed ids 2000 and 2001 and a current id that only this object can change.
 */
package com.bravonex.app.watermark.item

object WaterMarkConstants {
    const val DEFAULT_ID = 2000

    const val ALT_ID = 2001

    val defaultId: Int get() = DEFAULT_ID

    val altId: Int get() = ALT_ID

    var currentId: Int = DEFAULT_ID
        private set
}
