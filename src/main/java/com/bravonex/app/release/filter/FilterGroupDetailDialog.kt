package com.bravonex.app.release.filter

import androidx.fragment.app.DialogFragment

/**
 * The detail dialog of a filter group, shown under the tag [TAG]. ParentActivity forwards the
 * purchase result (request code 10001) to it through Fragment.onActivityResult.
 */
open class FilterGroupDetailDialog : DialogFragment() {
    companion object {
        const val TAG = "filterGroupDetailDialog"
    }
}
