/*
 * Subclasses supply the parsing and formatting of entries. load adds the parsed pairs into map,
 * and save joins all entries with the separator and writes them back under the key.
 */
package com.bravonex.baselib.util

import com.bravonex.baselib.settings.AppPreferences

// Keeps a map in a single preference entry, one formatted entry per separator.
abstract class PrefMapStore<K, V>(private val prefKey: String, private val separator: Char = '#') {

    val map: MutableMap<K, V> = mutableMapOf()

    protected fun load() {
        val data = AppPreferences.getInstance().getDataMapKey(prefKey)
        data.split(separator).forEach {
            val entry = parseEntry(it)
            // Entries the parser rejects with null are skipped, and a repeated key keeps its last
            // value; load never clears pairs already in map.
            entry?.also { map[entry.first] = entry.second }
        }
    }

    protected fun save() {
        synchronized(map) {
            val sb = StringBuilder()
            map.forEach { (k, v) ->
                sb.append(formatEntry(k, v) + separator)
            }
            // Drops the trailing separator, so entries a and b save as "a#b", and an empty map
            // saves as "".
            val data = if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
            AppPreferences.getInstance().setDataMapKey(prefKey, data)
        }
    }

    abstract fun parseEntry(entry: String): Pair<K, V>?
    abstract fun formatEntry(k: K, v: V): String


}
