package com.bravonex.ad.view

import android.content.Context

/**
 * Hands out the view that shows a loaded ad handle; null when it cannot make one.
 */
interface AdProvider {
    fun createAdapter(context: Context?): AdViewBase?
}
