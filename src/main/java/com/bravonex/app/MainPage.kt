package com.bravonex.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.bravonex.app.fasttools.FastToolsFactory
import com.bravonex.app.fasttools.NewFastToolsFragment
import com.bravonex.app.grids.GridItemInfo
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.newhome.NewHomeFragment
import com.bravonex.app.newhome.model.NewMainPageContent
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.release.PremiumDialogHelper
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.sns.data.response.indexfeature.PromotedFeatureDetailData
import com.bravonex.videolib.VideoSupport

/**
 * The home screen: hosts the home page fragment with the tool tiles below it and the "more tools"
 * overlay above it, records the version it ran with under the "MainPage" preferences and opens the
 * settings menu. Each feature the home page offers is started
 * from here; the editor screens are started by name, so a feature whose screen is not installed
 * only logs.
 */
class MainPage : ParentActivity() {

    private var settingsMenu: SettingsPopupMenu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        // Splash, BootCompleteReceiver and the main-data report read this key: once it is written,
        // later launches are not first launches.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_MAIN_VERSION, FragmentUtils.getVersionCode()).apply()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.main_fragment_container, NewHomeFragment(), HOME_TAG)
                    .commit()
        }
        val tiles = findViewById<LinearLayout>(R.id.main_tool_tiles)
        for (tool in FastToolsFactory().buildMainTools(this)) {
            tiles.addView(tool.createView())
        }
        findViewById<View>(R.id.main_setting_btn).setOnClickListener { showSettingsMenu(it) }
        checkAdEligibility()
    }

    private fun showSettingsMenu(anchor: View) {
        val premium = IabUtils.isPremiumUser()
        settingsMenu?.dismiss()
        settingsMenu = SettingsPopupMenu(this, premium, premium, !premium, 1, 0, true).apply {
            setAnchor(anchor)
            show(false)
        }
    }

    fun setBottomBarVisible(visible: Boolean) {
        findViewById<View>(R.id.main_bottom_bar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun getVideoSupport(): VideoSupport.State = VideoSupport.check()

    /**
     * Shows or hides the "more tools" overlay; the home page stays below it.
     */
    fun showFastTools(show: Boolean) {
        val current = supportFragmentManager.findFragmentByTag(FAST_TOOLS_TAG)
        if (show && current == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.main_fast_tools_container, pendingFastTools ?: NewFastToolsFragment(), FAST_TOOLS_TAG)
                    .commitAllowingStateLoss()
        } else if (!show && current != null) {
            supportFragmentManager.beginTransaction().remove(current).commitAllowingStateLoss()
        }
        pendingFastTools = null
    }

    private var pendingFastTools: NewFastToolsFragment? = null

    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag(FAST_TOOLS_TAG) != null) {
            showFastTools(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * No login is pending on the home screen, so a cancelled login never stops a click here.
     */
    override fun onLoginCanceledHook(): Boolean {
        return false
    }

    fun showPremiumDialogWithOptions(source: Byte, function: Byte, materialId: String,
                                     callback: PremiumDialogHelper.PremiumCallback?): Boolean {
        return showPremiumDialog(source, function, materialId, callback)
    }

    fun startGrid() = openGrid()

    fun startEdit() = openEditor()

    fun startSlideshow() = openSlideShow()

    fun openGrid() = openFeature("grid", null)

    fun openEditor() = openFeature("edit", null)

    fun openSlideShow() = openFeature("slideshow", null)

    fun openFreeMode() = openFeature("free", null)

    fun openInstantShare() = openFeature("instant_share", null)

    fun openFilmstrip() = openFeature("filmstrip", null)

    fun openPattern() = openFeature("pattern", null)

    fun openMeme() = openFeature("meme", null)

    fun openWowCamera(source: Byte) = openFeature("wow_camera", Bundle().apply { putByte(EXTRA_SOURCE, source) })

    fun startCamera(source: Int) = openFeature("camera", Bundle().apply { putInt(EXTRA_SOURCE, source) })

    fun openPoster(posterId: Long, category: Int, content: NewMainPageContent?) =
            openFeature("poster", Bundle().apply {
                putLong(EXTRA_POSTER_ID, posterId)
                putInt(EXTRA_POSTER_CATEGORY, category)
                putParcelable(EXTRA_CONTENT, content)
            })

    /**
     * Opens the "more tools" overlay, with the promoted features it should show, if any.
     */
    fun openMoreTools(promotedFeatures: List<PromotedFeatureDetailData>?) {
        pendingFastTools = NewFastToolsFragment().apply { setPromotedFeatures(promotedFeatures) }
        showFastTools(true)
    }

    fun openScrapbook(content: NewMainPageContent) =
            openFeature("scrapbook", Bundle().apply { putParcelable(EXTRA_CONTENT, content) })

    fun openLayoutGroups(layouts: HashMap<Int, ArrayList<GridItemInfo>>, content: NewMainPageContent) =
            openFeature("layout_groups", Bundle().apply {
                putParcelable(EXTRA_CONTENT, content)
                putIntegerArrayList(EXTRA_LAYOUT_TYPES, ArrayList(layouts.keys))
            })

    fun openLayout(gridItemInfo: GridItemInfo, content: NewMainPageContent) =
            openFeature("layout", Bundle().apply {
                putParcelable(EXTRA_CONTENT, content)
                putString(EXTRA_LAYOUT_ID, gridItemInfo.getContentId())
            })

    fun openGridTemplate(info: GridTemplateLaunchInfo, content: NewMainPageContent) {
        startScreen(GRID_TEMPLATE_SCREEN, Bundle().apply {
            putParcelable(EXTRA_TEMPLATE, info)
            putParcelable(EXTRA_CONTENT, content)
        })
    }

    private fun openFeature(feature: String, extras: Bundle?) {
        startScreen(EDITOR_SCREEN, (extras ?: Bundle()).apply { putString(EXTRA_FEATURE, feature) })
    }

    private fun startScreen(className: String, extras: Bundle) {
        try {
            startActivity(Intent().setClassName(this, className).putExtras(extras))
        } catch (e: ActivityNotFoundException) {
            AppLogger.log("MainPage: no screen $className")
        }
    }

    companion object {
        const val PREFS_NAME = "MainPage"
        const val KEY_MAIN_VERSION = "Main_Version"
        private const val HOME_TAG = "NewHomeFragment"
        private const val FAST_TOOLS_TAG = "NewFastToolsFragment"
        private const val EDITOR_SCREEN = "com.bravonex.app.release.PhotoGridActivity"
        private const val GRID_TEMPLATE_SCREEN = "com.bravonex.app.release.gridtemplate.ui.GridTemplateDownloadActivity"
        const val EXTRA_FEATURE = "main_feature"
        const val EXTRA_SOURCE = "main_source"
        const val EXTRA_POSTER_ID = "main_poster_id"
        const val EXTRA_POSTER_CATEGORY = "main_poster_category"
        const val EXTRA_CONTENT = "main_page_content"
        const val EXTRA_LAYOUT_TYPES = "main_layout_types"
        const val EXTRA_LAYOUT_ID = "main_layout_id"
        const val EXTRA_TEMPLATE = "main_template"
    }
}
