/*
 * Closed set of layout events: loading a local layout by id, loading a custom layout from material
 * info, or a package change. Being sealed lets when-expressions be exhaustive.
 */
package com.bravonex.app.release.layoutevent.event

import com.bravonex.app.release.model.MaterialLayoutInfo

sealed class LayoutEvent {

        data class LoadLocalLayout(val layoutId: String, val update: Boolean, val imageCount: Int, val fromTpl: Boolean) : LayoutEvent()

        data class LoadCustomLayout(val materialInfo: MaterialLayoutInfo, val imageSize: Int, val fromTpl: Boolean) : LayoutEvent()

        data class LayoutPackageChanged(val pkg: String) : LayoutEvent()
}
