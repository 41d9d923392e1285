/*
 * Reads dispatch on the declared type class and writes on the runtime type of the value. Both go
 * through the PreferenceStore singleton on every access, with no caching. Float has no slot of its
 * own: it is stored and read as a double, so a Float property and a Double property under the same
 * key share one value.
 */
package com.bravonex.app.prefs

import com.bravonex.baselib.settings.PreferenceStore
import kotlin.reflect.KProperty

/**
 * A property stored in the app preferences under a fixed key. The type (Boolean, Int, Long, Float,
 * Double or String) picks the typed getter and setter; an unset key reads as defaultValue.
 */
class KeyedPrefDelegate<T>(private val key: String, private val type: Class<T>, private val defaultValue: T) {

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val store = PreferenceStore.getInstance()
        // Both the boxed and the primitive class are matched, because Int::class.java is the
        // primitive int while a Java caller may pass Integer.class.
        val value: Any? = when (type) {
            java.lang.Boolean::class.java, Boolean::class.java -> store.getBoolean(key, defaultValue as Boolean)
            java.lang.Integer::class.java, Int::class.java -> store.getInt(key, defaultValue as Int)
            java.lang.Long::class.java, Long::class.java -> store.getLong(key, defaultValue as Long)
            // Example: a stored 0.1f widens to about 0.100000001 as a double and narrows back to
            // exactly 0.1f.
            java.lang.Float::class.java, Float::class.java -> store.getDouble(key, (defaultValue as Float).toDouble()).toFloat()
            java.lang.Double::class.java, Double::class.java -> store.getDouble(key, defaultValue as Double)
            String::class.java -> store.getString(key, defaultValue as String?)
            else -> throw IllegalArgumentException("Unsupported preference type $type for $key")
        }
        return value as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val store = PreferenceStore.getInstance()
        when (value) {
            is Boolean -> store.putBoolean(key, value)
            is Int -> store.putInt(key, value)
            is Long -> store.putLong(key, value)
            is Float -> store.putDouble(key, value.toDouble())
            is Double -> store.putDouble(key, value)
            is String -> store.putString(key, value)
            // A null value is written as a null String, whatever type was declared.
            null -> store.putString(key, null)
            else -> throw IllegalArgumentException("Unsupported preference type $type for $key")
        }
    }
}
