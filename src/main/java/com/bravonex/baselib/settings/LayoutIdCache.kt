package com.bravonex.baselib.settings

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps a thread-safe map from index to layout id, backed by one preference string of the form
 * "index#layoutId". The map is filled from that string on first access.
 */
object LayoutIdCache {

    private val layoutIds = ConcurrentHashMap<Int, String>()

    init {
        val appPreferences = AppPreferences.getInstance()
        val localLayoutId = appPreferences.decoyLocalLayoutIdForPremium
        if (localLayoutId != null) {
            val idList = localLayoutId.split('#')
            // "3#abc" restores key 3 as "abc"; a string with no '#', or one whose first part is
            // not a number, is skipped.
            if (idList.size >= 2 && idList[0].toIntOrNull() != null) {
                layoutIds[idList[0].toInt()] = idList[1]
            }
        }
    }

    fun getLayoutId(index: Int) = layoutIds[index]

    fun saveLayoutId(index: Int, layoutId: String) {
        layoutIds[index] = layoutId
        val appPreferences = AppPreferences.getInstance()
        // This overwrites the previous entry, so after a restart only the most recently saved
        // index is restored.
        appPreferences.decoyLocalLayoutIdForPremium = "$index#${layoutId}"
    }

    fun clear() {
        layoutIds.clear()
        val appPreferences = AppPreferences.getInstance()
        // The empty string has no '#', so init restores nothing from it.
        appPreferences.decoyLocalLayoutIdForPremium = ""
    }
}
