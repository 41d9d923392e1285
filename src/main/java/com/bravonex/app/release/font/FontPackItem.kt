package com.bravonex.app.release.font

/**
 * One font of the cloud font list (GET /v2/font "data"), read by Gson.
 */
data class FontPackItem(
    var fileName: String? = null,
    var category: String? = null,
    var logoUrl: String? = null,
    var archivesSize: Int? = null,
    var designer: String? = null,
    var sortOrder: Int? = null,
    var type: Int? = null,
    var tags: List<String>? = null
)
