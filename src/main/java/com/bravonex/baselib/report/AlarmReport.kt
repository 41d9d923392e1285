package com.bravonex.baselib.report

import com.bravonex.baselib.event.StatsEvent

/**
 * Reports that the periodic main-data alarm fired (1 alarm listener or broadcast).
 * name: grid_alarm_report
 */
object AlarmReport {
    private class AlarmEvent(private val from: Int) : StatsEvent() {
        override fun getEventName(): String = "grid_alarm_report"
        override fun toString(): String = "from=$from"
    }

    fun report(from: Int) {
        AlarmEvent(from).reportAsync()
    }
}
