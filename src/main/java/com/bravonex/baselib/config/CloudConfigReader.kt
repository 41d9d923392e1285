/*
 * Reads one typed cloud config value, and the runtime type of the default picks which
 * AppInfoDelegate getter is called. The result is cast back to T. getCloudConfig forwards to
 * getCloudConfigWithLimit with Int.MAX_VALUE as the last argument.
 */
package com.bravonex.baselib.config

import com.bravonex.baselib.cloud.AppInfoDelegate
import com.bravonex.baselib.common.FragmentUtils

class CloudConfigReader {
    companion object {
        @JvmStatic
        fun <T> getCloudConfig(integer: Int?, section: String, key: String, defaultValue: T): T {
            return getCloudConfigWithLimit(integer, section, key, defaultValue, Int.MAX_VALUE)
        }

        fun <T> getCloudConfigWithLimit(integer: Int?, section: String, key: String, defaultValue: T,
                                        asyncMode: Int): T {
            // computed but not used further
            val versionPrefix = FragmentUtils.getVersionCode() / 100000
            // Only String, Int, Boolean and Long defaults are handled, and any other type,
            // including a null default, throws RuntimeException. The cast to T is unchecked, so a
            // wrong T fails only where the value is used.
            return when(defaultValue) {
                is String -> AppInfoDelegate.getCloudConfigStringValue(
                    integer, section, key, defaultValue
                ) as T
                is Int -> AppInfoDelegate.getCloudConfigIntegerValue(
                    integer, section, key, defaultValue
                ) as T
                is Boolean -> AppInfoDelegate.getCloudConfigBooleanValue(
                    integer, section, key, defaultValue
                ) as T
                is Long -> AppInfoDelegate.getCloudConfigLongValue(
                    integer, section, key, defaultValue
                ) as T
                else -> throw RuntimeException()
            }
        }
    }
}
