package com.bravonex.app.resources.font

/**
 * Resource-type id of fonts (the value FontResourceInfo passes to BaseResourcesInfo).
 */
object FontResourceType {
    @JvmStatic
    fun getType(): Int = 11
}
