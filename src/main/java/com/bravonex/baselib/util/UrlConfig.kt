@file:JvmName("UrlConfig")
package com.bravonex.baselib.util

import com.bravonex.baselib.ServerUrls
import com.bravonex.baselib.common.DebugFlags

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

fun getTestQuery(): String {
    // Empty when not on the test server, so callers can append it unconditionally; the leading &
    // assumes a query already exists.
    return if (DebugFlags.isTestServer()) "&test=1" else ""
}
