package com.bravonex.app.resources.sticker

/**
 * The store's sticker list response: the packs and the tag groups naming packs by package.
 */
class StickerData {
    @JvmField var stickers: StickerList = StickerList()
    @JvmField var tags: List<StickerTagInfo> = ArrayList()
}
