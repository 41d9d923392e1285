/*
 * Pairs a label with an optional tag list; the companion builds the hot-tag holder from a string
 * resource and leaves its tags null.
 */
package com.bravonex.app.resources.font

import com.bravonex.app.R
import com.bravonex.baselib.common.TheApplication

class CloudTagHolder {
    var label: String = ""
    var tags: ArrayList<String>? = null

    companion object CloudTagHolderCompanion {
        fun createHotTag(): CloudTagHolder {
            val holder = CloudTagHolder()
            holder.label = TheApplication.getAppContext().getResources().getString(R.string
                    .cloud_tag_hot)
            return holder
        }
    }
}
