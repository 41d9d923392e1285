package com.bravonex.app.watermark.item

object WaterMarkConstants {
    const val DEFAULT_ID = 2000

    const val ALT_ID = 2001

    /**
     * Starts at DEFAULT_ID, and only this object can change it.
     */
    var currentId: Int = DEFAULT_ID
        private set
}
