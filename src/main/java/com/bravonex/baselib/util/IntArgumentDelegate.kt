/*
 * Backs an Int property of a fragment with the fragment's arguments bundle, keyed by the
 * property's name, and gives the default when the key is absent.
 */
package com.bravonex.baselib.util

import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class IntArgumentDelegate(private val defaultValue: Int = 0) : FragmentArgsDelegate() {

    operator fun getValue(fragment: Fragment?, property: KProperty<*>): Int {
        fragment.ensureArguments()
        return fragment?.arguments!!.getInt(property.name, defaultValue)
    }

    operator fun setValue(fragment: Fragment?, property: KProperty<*>, value: Int) {
        fragment.ensureArguments()
        fragment?.arguments!!.putInt(property.name, value)
    }
}
