package com.bravonex.app.release

/**
 * Callers reach the ratio table (ratio/RatioRegistry.kt) as ProportionRegistry.RatioRegistry.
 */
object ProportionRegistry {
    object RatioRegistry {
        @JvmStatic
        fun getRatio(ratio: Int): ProportionItem = com.bravonex.app.release.ratio.getRatio(ratio)
    }
}
