package com.bravonex.baselib

import androidx.fragment.app.Fragment
import com.bravonex.baselib.util.FragmentArgsDelegate
import com.bravonex.baselib.util.StringArgumentDelegate
import kotlin.reflect.KProperty

/**
 * A fragment argument of any type, kept in the fragment's arguments under the property name;
 * null when the key is missing.
 */
class FragmentArgDelegate<T> : FragmentArgsDelegate() {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    operator fun getValue(fragment: Fragment?, property: KProperty<*>): T? {
        fragment.ensureArguments()
        return fragment?.arguments?.get(property.name) as T?
    }
}

/** A String fragment argument: the util StringArgumentDelegate under the name the dialogs use. */
class FragmentStringArgDelegate<T : String?> {

    private val strings = StringArgumentDelegate()

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(fragment: Fragment?, property: KProperty<*>): T =
        strings.getValue(fragment, property) as T

    operator fun setValue(fragment: Fragment?, property: KProperty<*>, value: T) =
        strings.setValue(fragment, property, value ?: "")
}
