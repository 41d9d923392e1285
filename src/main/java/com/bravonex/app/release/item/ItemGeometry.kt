package com.bravonex.app.release.item

/**
 * Geometry of the stored item data in its own coordinates.
 */
interface ItemGeometry {
    fun anchorPoint(): FloatArray
    fun width(): Float
    fun height(): Float
    fun move(dx: Float, dy: Float)
}
