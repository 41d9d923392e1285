package com.bravonex.app.release.text

import android.content.Context

/** An item that can be copied onto the canvas (a copy made from an editable item). */
interface ItemCopyable {
    fun copyItem(context: Context): Any
}
