package com.bravonex.ad.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.bravonex.ad.data.AdDataHandle

/**
 * Base for views that show an ad inside a LinearLayout container.
 */
abstract class AdViewBase(protected val context: Context) {
    /**
     * All three fields start null, so subclass code must handle being called before bind.
     */
    protected var container: LinearLayout? = null
    protected var ad: AdDataHandle? = null
    protected var view: View? = null

    abstract fun getTitle(): String?
    abstract fun createView(): View?
    abstract fun bind(ad: AdDataHandle, container: LinearLayout)
    abstract fun release()
}
