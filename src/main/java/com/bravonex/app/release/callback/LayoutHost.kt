package com.bravonex.app.release.callback

/** The editor, which passes the back key to the page set here (null: none). */
interface LayoutHost {
    fun setLayoutListener(listener: LayoutListener?)
}
