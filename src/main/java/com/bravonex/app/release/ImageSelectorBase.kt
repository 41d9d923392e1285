/*
 * Abstract base for media selection activities. Subclasses supply the current folder, the item
 * list and the selected items. They also handle selection changes, menu updates, reloads and added
 * items, while selectMode records which media kinds may be picked. On destroy, the base clears
 * FragmentTextTemplate's shared template cache.
 */
package com.bravonex.app.release

import android.os.Bundle

abstract class ImageSelectorBase : SmallCardAdActivity() {

    var selectMode = SelectMode.SELECT_FOR_ALL_ITEMS

    abstract fun getCurrentFolder(): String

    abstract fun getItems(): MutableList<ImageInfo>

    abstract fun onSelectionChanged(err: String?, selectedItems: Int, selectedValues: List<MediaItemViewHolder.MediaItemData>?, res: Boolean, mode: String?)

    abstract fun selectListener(path: String?)

    abstract fun getSelectedItems(): MutableList<MediaItemViewHolder.MediaItemData>

    abstract fun updateMenu(res: Boolean): Boolean

    abstract fun reloadItems()

    abstract fun addItem(item: ImageInfo?, file: String?)

    enum class SelectMode {
        SELECT_FOR_IMAGE_ITEMS,
        SELECT_FOR_VIDEO_ITEMS,
        SELECT_FOR_ALL_ITEMS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs on every destroy of any subclass, including recreation after a configuration
        // change, so the cache is rebuilt afterwards.
        FragmentTextTemplate.getTemplateCache().clear()
    }

    companion object {
        private var EXTRA_HIDE_CAMERA = "extra_hide_camera"
        private var MORE_LABEL = "MORE"

        /**
         * Both getters return the same key; hideCameraExtraKey is also exposed as a static for
         * Java callers.
         */
        val extraHideCameraKey: String
            get() = ImageSelectorBase.EXTRA_HIDE_CAMERA

        @JvmStatic
        val hideCameraExtraKey: String
            get() = EXTRA_HIDE_CAMERA

        @JvmStatic
        val moreLabel: String
            get() = MORE_LABEL
    }
}
