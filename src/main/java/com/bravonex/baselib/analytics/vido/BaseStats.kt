/*
 * Shared parent of the vido event classes, overriding both report calls that StatsEvent provides.
 */
package com.bravonex.baselib.analytics.vido

import com.bravonex.baselib.event.StatsEvent

abstract class BaseStats : StatsEvent() {
    // Reporting of these events is switched off.
    override fun reportAsync() {
        // takeIf on false yields null, so super never runs.
        false.takeIf { it }?.let {
            super.reportAsync()
        }
    }

    override fun reportSync() {
        false.takeIf { it }?.let {
            super.reportSync()
        }
    }
}
