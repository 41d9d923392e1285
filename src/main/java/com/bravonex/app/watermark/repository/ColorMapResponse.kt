/*
 * Gson model whose "data" JSON field maps integer keys to TextItemAttrib values.
 */
package com.bravonex.app.watermark.repository

import com.google.gson.annotations.SerializedName
import com.bravonex.app.release.attrib.TextItemAttrib

class ColorMapResponse(@SerializedName("data") val data: HashMap<Int, TextItemAttrib>)
