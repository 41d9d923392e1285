package com.bravonex.app.release

import android.view.View
import com.bravonex.app.resources.bg.BeiJingResourcesInfo

/**
 * Cells of the background strip.
 */
object BgListItems {
    /** A strip cell: its type (none, folder, loading, resource...) and, for a resource, its info. */
    class BgItem {
        var type: Int = 0
        var info: BeiJingResourcesInfo? = null
    }

    interface BgItemClickListener {
        fun onItemClick(view: View, item: BgItem?)
    }
}
