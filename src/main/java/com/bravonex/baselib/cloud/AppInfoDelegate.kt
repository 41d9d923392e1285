package com.bravonex.baselib.cloud

import com.bravonex.baselib.proxy.CommonLibrary

/**
 * Forwards to the AppInfoProvider the app registered in CommonLibrary. Before one is registered
 * every cloud value is its default and the jobs do nothing.
 */
object AppInfoDelegate {
    @Volatile
    private var cachedProvider: AppInfoProvider? = null

    /** The registered provider, looked up once and kept until reset(). */
    private val provider: AppInfoProvider?
        get() = cachedProvider ?: CommonLibrary.getInstance().clientProxy?.also { cachedProvider = it }

    fun getCloudConfigStringValue(groupId: Int?, section: String, key: String, defaultValue: String): String =
        provider?.getCloudConfigStringValue(groupId, section, key, defaultValue) ?: defaultValue

    fun getCloudConfigIntegerValue(groupId: Int?, section: String, key: String, defaultValue: Int): Int =
        provider?.getCloudConfigIntegerValue(groupId, section, key, defaultValue) ?: defaultValue

    fun getCloudConfigBooleanValue(groupId: Int?, section: String, key: String, defaultValue: Boolean): Boolean =
        provider?.getCloudConfigBooleanValue(groupId, section, key, defaultValue) ?: defaultValue

    fun getCloudConfigLongValue(groupId: Int?, section: String, key: String, defaultValue: Long): Long =
        provider?.getCloudConfigLongValue(groupId, section, key, defaultValue) ?: defaultValue

    fun jobSchedulerPoster() {
        provider?.jobSchedulerPoster()
    }

    fun reportPGMainData() {
        provider?.reportPGMainData()
    }

    /** Forgets the provider looked up so far; the next call reads it from CommonLibrary again. */
    fun reset() {
        cachedProvider = null
    }
}
