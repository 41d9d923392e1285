package com.bravonex.app.release.callback

/** A page over the editor that wants the back key first. */
interface LayoutListener {
    /** True when the page handled the back press. */
    fun onBackPressed(): Boolean
}
