package com.bravonex.app.release.model

/**
 * Kinds of background page items: a solid/gradient entry of the local catalogue, or an image of a
 * downloaded pack.
 */
sealed class BgItemKind(val type: Int) {
    object BgKindSolid : BgItemKind(0)
    object BgKindImage : BgItemKind(1)
}
