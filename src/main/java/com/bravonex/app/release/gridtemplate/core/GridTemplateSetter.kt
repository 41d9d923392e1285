package com.bravonex.app.release.gridtemplate.core

/**
 * What a grid template sets on the editor beside its layers: its label, the grid layout package
 * the template's frame names (GridResources.resourcePaths of its labelKey; empty for none).
 */
interface GridTemplateSetter {
    fun setLabel(label: String)
}
