/*
 * Mutable template record in which every property has a default, so it can be built with no
 * arguments.
 */
package com.bravonex.app.release.gridtemplate.repo

import com.bravonex.app.release.layout.LayoutItem

class TemplateInfo2(
    var templateId: Long = 0L,
    var text: String = "",
    var thumbnail: String = "",
    var oneLineText: String = "",
    var fontDownloadpath: String = "",
    var attrib: LayoutItem = LayoutItem()
) : TemplateBase()
