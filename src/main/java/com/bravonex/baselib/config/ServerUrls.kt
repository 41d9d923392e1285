/*
 * Static, Java-callable wrappers that pass each URL request straight to
 * com.bravonex.baselib.ServerUrls, a class with the same simple name in the parent package.
 */
package com.bravonex.baselib.config

class ServerUrls {
    companion object {
        @JvmStatic
        fun getPrimaryUrl(): String {
            return com.bravonex.baselib.ServerUrls.getPrimaryUrl()
        }

        @JvmStatic
        fun getBackupUrl(): String {
            return com.bravonex.baselib.ServerUrls.getBackupUrl()
        }

        @JvmStatic
        fun getCdnUrl(): String {
            return com.bravonex.baselib.ServerUrls.getCdnUrl()
        }
    }
}
