package com.bravonex.app.release.model

/**
 * One cell of a background page. A solid item carries its pattern index, its index in the local
 * catalogue and its thumbnail drawable; an image item carries its thumbnail path and its path
 * inside the pack archive.
 */
data class BgItem(
    val thumbPath: String,
    val kind: Int,
    val pattenIndex: Int = 0,
    val index: Int = 0,
    val thumbId: Int = 0,
    val itemPath: String? = ""
)
