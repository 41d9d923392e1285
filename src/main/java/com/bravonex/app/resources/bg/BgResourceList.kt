package com.bravonex.app.resources.bg

/**
 * An ordered list of background packs.
 */
open class BgResourceList : ArrayList<BeiJingResourcesInfo> {
    constructor() : super()
    constructor(items: Collection<BeiJingResourcesInfo>) : super(items)
}
