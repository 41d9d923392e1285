/*
 * Backs a String property of a fragment with the fragment's arguments bundle, keyed by the
 * property's name; a missing key gives the default value.
 */
package com.bravonex.baselib.util

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class StringArgumentDelegate(private val defaultValue: String = "") : FragmentArgsDelegate() {

    operator fun getValue(fragment: Fragment?, property: KProperty<*>): String {
        fragment.ensureArguments()
        return fragment?.arguments!!.getString(property.name, defaultValue)
    }

    operator fun setValue(fragment: Fragment?, property: KProperty<*>, value: String) {
        fragment.ensureArguments()
        fragment?.arguments!!.putString(property.name, value)
    }
}
