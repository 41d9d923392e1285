package com.bravonex.app.prefs

import kotlin.reflect.KProperty

/**
 * A property stored in the app preferences under a key made of the owner class and the property
 * name, so the properties of one owner never share a key. See KeyedPrefDelegate for the types.
 */
class PrefDelegate<T>(private val owner: Class<*>, private val type: Class<T>, private val defaultValue: T) {

    private fun delegate(property: KProperty<*>) =
        KeyedPrefDelegate(owner.name + "." + property.name, type, defaultValue)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = delegate(property).getValue(thisRef, property)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        delegate(property).setValue(thisRef, property, value)
    }
}
