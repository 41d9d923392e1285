package com.bravonex.app.resources.sticker

import com.google.gson.Gson
import org.json.JSONObject

/**
 * An ordered list of sticker packs, as the store sends it under "stickers".
 */
open class StickerList : ArrayList<StickerInfo> {
    constructor() : super()
    constructor(items: Collection<StickerInfo>) : super(items)

    /**
     * Appends the packs of json's "stickers" array, each given type. checkArchive also records
     * each pack's archive state on disk; skipDuplicates leaves out packs already in the list.
     */
    fun parseJson(json: JSONObject, checkArchive: Boolean, skipDuplicates: Boolean, type: Int) {
        val array = json.optJSONArray("stickers") ?: return
        val gson = Gson()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val info = try {
                gson.fromJson(item.toString(), StickerInfo::class.java)
            } catch (e: Exception) {
                null
            } ?: continue
            info.type = type
            if (checkArchive) {
                StickerDownloadManager.getInstance().checkArchive(info, false)
            }
            if (skipDuplicates && contains(info)) {
                continue
            }
            add(info)
        }
    }
}
