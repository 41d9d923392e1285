package com.bravonex.app.release.model

import com.bravonex.app.resources.bg.BeiJingResourcesInfo

/**
 * One page of the background pager: up to ten items of one package, the package info, and the
 * item selected on the page.
 */
class BgItemGroup(
    var items: ArrayList<BgItem>?,
    var info: BeiJingResourcesInfo?,
    var selectedItem: BgItem?
)
