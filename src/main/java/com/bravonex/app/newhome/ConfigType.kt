package com.bravonex.app.newhome

/**
 * Kinds of entry in the home config's "config" list, matched against Config.configType.
 */
enum class ConfigType(val value: Int) {
    RESULT_PAGE(1)
}
