/*
 * Shared parent of these analytics events; both report overrides just call StatsEvent's versions.
 */
package com.bravonex.baselib.analytics.event

import com.bravonex.baselib.event.StatsEvent

abstract class BaseEvent : StatsEvent() {
    override fun reportAsync() {
        super.reportAsync()
    }

    override fun reportSync() {
        super.reportSync()
    }
}
