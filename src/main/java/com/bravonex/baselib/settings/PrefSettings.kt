package com.bravonex.baselib.settings

import com.bravonex.app.prefs.KeyedPrefDelegate

/**
 * Singleton whose properties each read and write one preference through KeyedPrefDelegate, given a
 * key, value type and default. It also provides two derived checks: a free-event check against the
 * current time, and parsing of the stored colour list.
 */
object PrefSettings {
    /** The object itself, for callers that reach the settings through an instance. */
    @JvmStatic
    val instance: PrefSettings
        get() = this

    var videoOK2 by KeyedPrefDelegate("videoOK2", Boolean::class.java, false)
    var videoTestFailed by KeyedPrefDelegate("videoTestFailed", Boolean::class.java, false)
    var videoUninstall by KeyedPrefDelegate("videoUninstall", Boolean::class.java, false)
    var member_plan_due_date by KeyedPrefDelegate("member_plan_due_date", String::class.java, "")
    var member_plan_name by KeyedPrefDelegate("member_plan_name", String::class.java, "")
    var unsplashSearchList by KeyedPrefDelegate("unsplash_search_list", String::class.java, "")

    // free event related preferences
    var is_free_event_dialog_shown by KeyedPrefDelegate("is_free_event_dialog_shown", Boolean::class.java, false)

    var free_event_premium_end_date by KeyedPrefDelegate("free_event_premium_end_date", Long::class.java, 0L)
    var is_free_event_ending_dialog_shown by KeyedPrefDelegate("is_free_event_ending_dialog_shown", Boolean::class.java, false)
    var free_event_version by KeyedPrefDelegate("free_event_version", Int::class.java, 0)

    fun isFreeEventActive(): Boolean {
        // Compares epoch milliseconds. The default 0 means the event is never active until an end
        // date is stored.
        return System.currentTimeMillis() < free_event_premium_end_date
    }

    var isMaterialMigrated by KeyedPrefDelegate("is_material_migrated", Boolean::class.java, false)

    var lastTextBgRadiusValue by KeyedPrefDelegate("lastTextBgRadiusValue", Int::class.java, 0)

    /** Recently used colours (ARGB), stored as a comma-separated list, newest first. */
    var recent_colors by KeyedPrefDelegate("recent_colors", String::class.java, "")

    /**
     * Entries that do not parse as Int are dropped. " -65536, 255,x" gives [-65536, 255], and an
     * empty string gives an empty list.
     */
    fun getRecentColors(): List<Int> =
        recent_colors.split(',').mapNotNull { it.trim().toIntOrNull() }
}
