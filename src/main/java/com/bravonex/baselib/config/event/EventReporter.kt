package com.bravonex.baselib.config.event

import android.os.Bundle
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.AppLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends named UI events (e.g. "event_camera_click") to Firebase Analytics. Where analytics is not
 * available the event is only logged.
 */
class EventReporter {
    fun logEvent(name: String) {
        logEvent(name, null)
    }

    fun logEvent(name: String, params: Bundle?) {
        AppLogger.log("event: $name")
        val context = TheApplication.getAppContext() ?: return
        try {
            FirebaseAnalytics.getInstance(context).logEvent(name, params)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }
}
