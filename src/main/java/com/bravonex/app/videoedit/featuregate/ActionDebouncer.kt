package com.bravonex.app.videoedit.featuregate

import android.os.SystemClock

/**
 * Drops repeated taps: an action of a type runs only when the last run of that type is at least
 * the interval ago.
 */
class ActionDebouncer(private val intervalMs: Long = 500L) {

    enum class ActionType {
        VIDEO_EDITOR_ACTION_TYPE_PLAY_PAUSE
    }

    private val lastRun = HashMap<ActionType, Long>()

    fun debounce(type: ActionType, action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        val last = lastRun[type]
        if (last != null && now - last < intervalMs) {
            return
        }
        lastRun[type] = now
        action()
    }
}
