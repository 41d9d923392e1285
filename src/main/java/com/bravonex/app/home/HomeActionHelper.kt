package com.bravonex.app.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bravonex.app.MainPage
import com.bravonex.app.store.ui.StoreActivity
import com.bravonex.baselib.common.SimpleWebViewActivity
import com.bravonex.baselib.sns.data.response.indexfeature.BannerFeatureDetailData
import com.bravonex.baselib.sns.data.response.indexfeature.PromotedFeatureDetailData

/**
 * Carries out the "action" that the home config attaches to a banner or a promoted feature: an
 * action type and its content.
 * - ACTION_WEB_PAGE: content is a URL, shown in the in-app web page.
 * - ACTION_BROWSER: content is a URL, handed to the browser.
 * - ACTION_TOOL: content is a tool id, numbered as the home tool tiles (FastToolData.actionId).
 * - ACTION_STORE: content is the store tab to open (empty for the default tab).
 * Unknown types and unusable content do nothing.
 */
object HomeActionHelper {

    const val ACTION_WEB_PAGE = 1
    const val ACTION_BROWSER = 2
    const val ACTION_TOOL = 3
    const val ACTION_STORE = 4

    @JvmStatic
    fun handleAction(mainPage: MainPage, detail: BannerFeatureDetailData) {
        perform(mainPage, detail.type, detail.actionContent)
    }

    @JvmStatic
    fun open(mainPage: MainPage, feature: PromotedFeatureDetailData) {
        perform(mainPage, feature.type, feature.actionContent)
    }

    private fun perform(mainPage: MainPage, type: Int, content: String?) {
        if (mainPage.isFinishing) {
            return
        }
        when (type) {
            ACTION_WEB_PAGE -> if (!TextUtils.isEmpty(content)) {
                SimpleWebViewActivity.openUrl(mainPage, content, "")
            }
            ACTION_BROWSER -> if (!TextUtils.isEmpty(content)) {
                try {
                    mainPage.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content)))
                } catch (e: ActivityNotFoundException) {
                    SimpleWebViewActivity.openUrl(mainPage, content, "")
                }
            }
            ACTION_TOOL -> openTool(mainPage, content?.trim()?.toIntOrNull() ?: 0)
            ACTION_STORE -> {
                StoreActivity.StoreIntentBuilder(mainPage)
                    .setTab(content?.trim()?.toIntOrNull() ?: -1)
                    .setEntryType(1)
                    .setStartFromMain(true)
                    .build()
                    .launch()
                // The store replaces MainPage and brings it back when left (as from the home's store entry).
                mainPage.finish()
            }
        }
    }

    private fun openTool(mainPage: MainPage, toolId: Int) {
        when (toolId) {
            1 -> mainPage.openGrid()
            2 -> mainPage.openEditor()
            3 -> mainPage.openWowCamera(1.toByte())
            5 -> mainPage.openSlideShow()
            6 -> mainPage.openFreeMode()
            7 -> mainPage.openPoster(-1L, -1, null)
            8 -> mainPage.openInstantShare()
            10 -> mainPage.openFilmstrip()
            11 -> mainPage.openPattern()
            12 -> mainPage.openMeme()
        }
    }
}
