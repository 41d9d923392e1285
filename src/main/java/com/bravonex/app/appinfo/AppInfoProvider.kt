/*
 * Supplies fixed product, channel, package, version, platform, store and code values to the
 * AppInfoSource interface. Only the client ID is read at runtime, with an empty string when none
 * is found, and the spare, extra, custom and reserved fields are empty.
 */
package com.bravonex.app.appinfo

import com.base.cube.info.AppInfoSource
import com.bravonex.app.infoc.InfocUtils
import com.bravonex.baselib.common.TheApplication

class AppInfoProvider : AppInfoSource {
    override fun getProductName() = "sampleapp"

    override fun getClientId()= InfocUtils.getClientId(TheApplication.getAppContext()) ?: ""

    override fun getSpareInfo() = ""

    override fun getChannel() = "GooglePlay"

    override fun getExtraInfo() = ""

    override fun getCustomInfo() = ""

    override fun getReservedInfo()= ""

    override fun getAppPackageName() = "com.sampleapp.app"

    override fun getVersionName() = "7.72"

    override fun getPlatform() =  "android"

    override fun getStoreName() =  "GooglePlay"

    override fun getProductCode() =  "16"

}
