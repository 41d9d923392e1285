package com.bravonex.app.watermark.mode

/**
 * Two data-free mode variants, Compact and Full.
 */
sealed class WaterMarkMode {
    object Compact : WaterMarkMode()
    object Full : WaterMarkMode()
}
