package com.bravonex.app.release

import androidx.fragment.app.Fragment

/**
 * The sticker panel of the editor, added under the tag [TAG]. ParentActivity forwards the
 * purchase result (request code 10001) to it through Fragment.onActivityResult.
 */
open class StickerViewFragment : Fragment() {
    companion object {
        const val TAG = "StickerView"
    }
}
