package com.bravonex.app.resources.layout

/**
 * Resource-type id of layout packs (the value MaterialLayoutInfo passes to BaseResourcesInfo).
 */
object LayoutResourceType {
    @JvmStatic
    fun getType(): Int = 5
}
