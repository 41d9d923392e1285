/*
 * Property delegate that reads an integer config value and gives true only when it equals 1, so 0,
 * 2 or -1 all give false.
 */
package com.bravonex.baselib.config

import kotlin.reflect.KProperty

class CloudFlagDelegate<T : Any?>(
    private val section: String,
    private val key: String,
    private val defaultValue: Int,
) {
    operator fun getValue(thisRef: T, property: KProperty<*>): Boolean {
        return CloudConfigReader.getCloudConfig(null, section, key, defaultValue) == 1
    }
}
