package com.bravonex.app.release.retouch

import com.bravonex.app.resources.sticker.StickerInfo

/**
 * The decoration tab's sticker packs and the package names the store listed for it (cached).
 */
class StickerDecoList(
    @JvmField var stickers: List<StickerInfo>?,
    @JvmField var packages: List<String>?
)
