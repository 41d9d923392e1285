/*
 * Property delegate returning the config value for its section and key, typed like its default,
 * which also picks the lookup kind.
 */
package com.bravonex.baselib.config

import kotlin.reflect.KProperty

class CloudStringDelegate<T>(
    private val section: String,
    private val key: String,
    private val defaultValue: T,
) {
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        return CloudConfigReader.getCloudConfig(null, section, key, defaultValue)
    }
}
