package com.bravonex.infoc

import android.content.ContentValues

/**
 * App-side front of the report queue: takes a table name and its data as "k=v&k=v" and queues
 * the row as a delayed report.
 */
class InfocReporter private constructor() {

    fun report(table: String, data: String) {
        com.base.infoc.InfocReporter.report(table, parse(data), true)
    }

    fun reportNow(table: String, data: String) {
        com.base.infoc.InfocReporter.report(table, parse(data), false)
    }

    private fun parse(data: String): ContentValues {
        val values = ContentValues()
        if (data.isEmpty()) return values
        for (pair in data.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            if (i > 0) values.put(pair.substring(0, i), pair.substring(i + 1)) else values.put(pair, "")
        }
        return values
    }

    companion object {
        private val instance = InfocReporter()

        @JvmStatic
        fun getInstance(): InfocReporter = instance
    }
}
