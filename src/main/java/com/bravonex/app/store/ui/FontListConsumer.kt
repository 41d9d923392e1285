package com.bravonex.app.store.ui

import com.bravonex.app.cloud.fontlist.FontListResult

/**
 * Accepts the loaded font list and takes no action on it.
 */
object FontListConsumer : (FontListResult) -> Unit {

    override fun invoke(fontList: FontListResult) = onFontListChanged(fontList)

    private fun onFontListChanged(fontList: FontListResult) {
        // The loaded font list needs no handling here.
    }
}
