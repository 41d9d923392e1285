/*
 * Gson model whose "data" JSON field maps integer keys to AlphaItemAttrib values.
 */
package com.bravonex.app.watermark.repository

import com.google.gson.annotations.SerializedName
import com.bravonex.app.release.attrib.AlphaItemAttrib

class ShapeMapResponse(@SerializedName("data") val data: HashMap<Int, AlphaItemAttrib>)
