package com.bravonex.baselib.release

/**
 * Process-wide release state: whether one of the app's screens is in the foreground
 * (ParentActivity sets it on resume and clears it on pause).
 */
object ReleaseHelper {
    @JvmStatic
    @Volatile
    var isInForeground: Boolean = false
}
