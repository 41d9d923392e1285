package com.bravonex.app.resources.bg

/**
 * The background packs offered in the background panel: the list BeijingResourceManager loads.
 */
class BackgroundSetter : BgResourceList {
    constructor() : super()
    constructor(items: Collection<BeiJingResourcesInfo>) : super(items)
}
