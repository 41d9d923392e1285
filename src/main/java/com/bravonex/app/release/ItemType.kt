package com.bravonex.app.release

/**
 * The kinds of item on the canvas, each kept in its own list by PhotoView.
 */
sealed class ItemType {
    object Sticker : ItemType()
    object Text : ItemType()
    object Photo : ItemType()
    object CustomGrid : ItemType()
    object Watermark : ItemType()
    /** The text of a name or social watermark, in the text editor. */
    object WaterMarkName : ItemType()
}
