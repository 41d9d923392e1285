package com.bravonex.baselib.analytics.grid

import com.bravonex.baselib.event.StatsEvent

/**
 * Every subclass inherits this guard, so its report helpers send nothing.
 */
abstract class GridEvent : StatsEvent() {
    // Reporting is switched off for grid events: the guard is always false.
    override fun reportAsync() {
        false.takeIf { it } ?: return
        super.reportAsync()
    }

    override fun reportSync() {
        false.takeIf { it } ?: return
        super.reportSync()
    }
}
