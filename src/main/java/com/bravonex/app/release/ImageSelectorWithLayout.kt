package com.bravonex.app.release

/**
 * The picker opened when ImageContainer enables picking with a layout; it picks the same way and
 * the editor then offers the layouts for the picked count.
 */
class ImageSelectorWithLayout : ImageSelector() {

    /** The media grid reached its end; every item is already listed, so there is nothing more to load. */
    fun onScrolledToBottom() {
    }

    /** The full-screen preview over this picker hears the picked path and the end of loading. */
    interface SelectionListener {
        fun onImagePathChanged(path: String)

        fun hideLoading()
    }

    /** The picker lists only the device's media: no Unsplash items. */
    fun getUnsplashItems(): List<MediaItemViewHolder.MediaItemData?>? = null

    /** The device's media items in grid order. */
    fun getLocalItems(): List<MediaItemViewHolder.MediaItemData?>? = mediaItems
}
