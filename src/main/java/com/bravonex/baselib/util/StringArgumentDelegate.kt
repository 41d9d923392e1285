package com.bravonex.baselib.util

/**
 * Holds only a default string and inherits ensureArguments from FragmentArgsDelegate.
 */
class StringArgumentDelegate(private val defaultValue: String = "") : FragmentArgsDelegate() {
}
