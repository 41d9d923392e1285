@file:JvmName("UrlConfig")
package com.bravonex.baselib.util

import android.os.Build
import com.bravonex.baselib.ServerUrls
import com.bravonex.baselib.common.DebugFlags
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication

/**
 * With this false, every getter below returns getBaseUrl.
 */
private val debug = false

fun getBaseUrl(): String {
    if (debug) {
        return "http://203.0.113.10:8005/"
    }
    // The test server flag selects the debug base URL.
    return if(DebugFlags.isTestServer()) ServerUrls.getDebugBaseUrl() else ServerUrls.getBaseUrl()
}

fun getApiUrl(): String {
    if (debug) {
        return "http://203.0.113.10:8005/"
    }
    return getBaseUrl()
}

fun getShareUrl(): String {
    if (debug) {
        return "http://203.0.113.10:8005/"
    }
    return getBaseUrl()
}

fun getStoreUrl(): String {
    if (debug) {
        return "http://203.0.113.10:8005/"
    }
    return getBaseUrl()
}

fun getCloudUrl(): String {
    if (debug) {
        return "http://203.0.113.10:8005/"
    }
    return getBaseUrl()
}

fun getResourceUrl(): String {
    if (debug) {
        return "http://203.0.113.10:8005/"
    }
    return getBaseUrl()
}

/**
 * The address of a store list on the API server: the path with its own query (the background and
 * filter lists), then the device's country, locale, app version and platform, as the sticker list's.
 */
fun getListUrl(pathAndQuery: String): String =
    getApiUrl() + pathAndQuery + "&country=" + FragmentUtils.getCountry() + "&locale=" + FragmentUtils.getLocale() +
        "&version=" + FragmentUtils.getVersionName(TheApplication.getAppContext()) +
        "&platform=android&platform_version=" + Build.VERSION.RELEASE + getTestQuery()

fun getTestQuery(): String {
    // Empty when not on the test server, so callers can append it unconditionally; the leading &
    // assumes a query already exists.
    return if (DebugFlags.isTestServer()) "&test=1" else ""
}
