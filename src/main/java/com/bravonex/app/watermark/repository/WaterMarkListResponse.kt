/*
 * Gson model whose "data" JSON field holds an ordered list of WatermarkSaveItem entries.
 */
package com.bravonex.app.watermark.repository

import com.google.gson.annotations.SerializedName
import com.bravonex.app.watermark.model.WatermarkSaveItem

class WaterMarkListResponse(@SerializedName("data") val data: ArrayList<WatermarkSaveItem>)
