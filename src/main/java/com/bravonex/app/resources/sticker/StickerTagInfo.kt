package com.bravonex.app.resources.sticker

/**
 * A tag group of the sticker store (id 3 is the decoration tab); packages lists its packs.
 */
class StickerTagInfo {
    @JvmField var id: Int = 0
    @JvmField var packages: List<String> = ArrayList()
}
