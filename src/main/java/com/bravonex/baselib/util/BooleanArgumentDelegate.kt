/*
 * Backs a Boolean property of a fragment with the fragment's arguments bundle, keyed by the
 * property's name, and gives the default when the key is absent.
 */
package com.bravonex.baselib.util

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class BooleanArgumentDelegate(private val defaultValue: Boolean = false) : FragmentArgsDelegate() {

    operator fun getValue(fragment: Fragment?, property: KProperty<*>): Boolean {
        fragment.ensureArguments()
        return fragment?.arguments!!.getBoolean(property.name, defaultValue)
    }

    operator fun setValue(fragment: Fragment?, property: KProperty<*>, value: Boolean) {
        fragment.ensureArguments()
        fragment?.arguments!!.putBoolean(property.name, value)
    }

}
