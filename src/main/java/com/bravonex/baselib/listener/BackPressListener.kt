package com.bravonex.baselib.listener

/** Told when the back key is pressed. */
interface BackPressListener {
    fun onBackPressed()
}
