package com.bravonex.app.watermark.mode

/**
 * Two data-free layout variants, Stacked and Scattered.
 */
sealed class WaterMarkLayout {
    object Stacked : WaterMarkLayout()
    object Scattered : WaterMarkLayout()
}
