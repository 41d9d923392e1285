/*
 * Builds the store screen in code: a TabLayout above a FrameLayout that holds a three-column grid,
 * with the font tab shown as a StoreFontFragment in place of the grid. The launch intent, built by
 * StoreIntentBuilder or startForResult, sets the first tab, the entry source passed to detail
 * dialogs, whether finishing reopens MainPage and whether using a pack returns a result.
 * currentTab is shared state: background loads and sticker updates that arrive late touch the grid
 * only if their tab is still shown. A tapped grid item opens a detail dialog, whose callbacks
 * record downloads and close the screen when a pack is used.
 */
package com.bravonex.app.store.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bravonex.ad.loader.RewardedAdmobAdLoader
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.resources.bg.BeiJingResourcesInfo
import com.bravonex.app.resources.bg.BeijingResourceManager
import com.bravonex.app.resources.sticker.StickerCenter
import com.bravonex.app.resources.sticker.StickerDownloadManager
import com.bravonex.app.resources.sticker.StickerInfo
import com.bravonex.app.release.sticker.StickerPreViewDialogFragment
import com.bravonex.app.store.ui.adapter.StickerDetailAdapter
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter
import com.bravonex.baselib.TaskRunner
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.google.android.material.tabs.TabLayout

/**
 * The material store: one tab per material kind, each a grid of the packs known to the app. A
 * tap opens the pack's detail dialog (download, unlock); in result mode, using a pack returns its
 * package name to the caller.
 */
class StoreActivity : FragmentActivity() {

    private lateinit var tabs: TabLayout
    private lateinit var adapter: ResourceDetailAdapter<BaseResourcesInfo>
    private var resultMode = false
    private lateinit var grid: GridView
    private lateinit var container: FrameLayout
    /**
     * -1 means no tab is shown yet; showTab sets it before starting any load, so asynchronous
     * results can be checked against it.
     */
    private var currentTab = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultMode = intent.getBooleanExtra(EXTRA_RESULT_MODE, false)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        tabs = TabLayout(this)
        root.addView(tabs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        adapter = ResourceDetailAdapter(this)
        grid = GridView(this).apply {
            numColumns = 3
            adapter = this@StoreActivity.adapter
            // The activity's adapter is named explicitly because inside apply the bare name
            // adapter would refer to the GridView's own property.
            setOnItemClickListener { _, _, position, _ -> openDetail(this@StoreActivity.adapter.getItem(position)) }
        }
        // A generated id is needed because the font fragment is added to the container by its id.
        container = FrameLayout(this).apply { id = View.generateViewId() }
        container.addView(grid)
        // A height of 0 with weight 1 makes the container take all the space below the tabs.
        root.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        for (tab in TABS) {
            // Each tab's tag holds its TAB_ constant, which the selection listener casts back to
            // Int.
            tabs.addTab(tabs.newTab().setText(tab.second).setTag(tab.first))
        }
        // the requested tab is selected before the listener is set: showTab below shows it once
        val requested = intent.getIntExtra(EXTRA_TAB, -1)
        // A missing or unknown tab (-1) makes indexOfFirst return -1, which is clamped to 0, the
        // featured tab; for example, EXTRA_TAB 3 gives index 2, the background tab.
        val index = TABS.indexOfFirst { it.first == requested }.coerceAtLeast(0)
        tabs.getTabAt(index)?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as Int)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab(TABS[index].first)
        observeStickers()
    }

    private fun showTab(tab: Int) {
        currentTab = tab
        // The font fragment is looked up by tag, so a second copy is never added, including when
        // the activity is recreated with the fragment still attached.
        val fontFragment = supportFragmentManager.findFragmentByTag(FONT_TAG)
        if (tab == TAB_FONT) {
            grid.visibility = View.GONE
            if (fontFragment == null) {
                // commitAllowingStateLoss lets the switch happen after state was saved; that
                // change can then be lost if the activity is restored.
                supportFragmentManager.beginTransaction().add(container.id, StoreFontFragment(), FONT_TAG).commitAllowingStateLoss()
            }
            return
        }
        grid.visibility = View.VISIBLE
        if (fontFragment != null) {
            supportFragmentManager.beginTransaction().remove(fontFragment).commitAllowingStateLoss()
        }
        // Each non-font tab first shows this list, which may be empty, and gets its content filled
        // in later; featured and background both show the background list, and any other tab value
        // shows nothing.
        val items: List<BaseResourcesInfo> = when (tab) {
            TAB_FEATURED, TAB_BACKGROUND -> {
                // The background list may be asked from the server: loaded on a worker, shown when it arrives.
                TaskRunner.getInstance().post {
                    val list = BeijingResourceManager.getInstance().loadBgResources()
                    // The check drops a result whose tab is no longer shown. Because it compares
                    // with the captured tab value, a result loaded for featured is dropped on the
                    // background tab, and the reverse, even though both load the same list.
                    runOnUiThread { if (currentTab == tab) adapter.setData(list) }
                }
                emptyList()
            }
            // This is whatever the LiveData holds right now; observeStickers shows later values.
            TAB_STICKER -> StickerCenter.getStickerLiveData().value ?: emptyList()
            else -> emptyList()
        }
        adapter.setData(items)
    }

    /** The store's sticker list arrives later: the sticker tab shows it when it does. */
    private fun observeStickers() {
        // Observing with the activity as owner ties the observer to its lifecycle; the current
        // value is also delivered when the activity becomes active, which sets the list again if
        // the sticker tab is open.
        StickerCenter.getStickerLiveData().observe(this) { list ->
            if (currentTab == TAB_STICKER) adapter.setData(list ?: emptyList())
        }
    }

    /**
     * Stickers go to openStickerDetail; for every other kind the dialog reuses the store's own
     * grid adapter and gets TAB_BACKGROUND as its type.
     */
    private fun openDetail(info: BaseResourcesInfo) {
        if (info is StickerInfo) {
            openStickerDetail(info)
            return
        }
        val detailAdapter = if (info is StickerInfo) StickerDetailAdapter(this).apply { setItems(arrayOf(info)) } else adapter
        // The entry type is passed as a byte, so values outside -128..127 wrap around; for
        // example, 300 becomes 44. The rewarded ad loader is null here, so in this dialog
        // startWatchVideo only shows its toast.
        val dialog = DetailPreviewDlgFragment.newInstance(info, intent.getIntExtra(EXTRA_ENTRY_TYPE, 0).toByte(),
            if (info is StickerInfo) TAB_STICKER else TAB_BACKGROUND,
            detailAdapter, null, object : BaseDetailDialog.DownloadCallback<BaseResourcesInfo> {
                override fun onDownloadFinished(info: BaseResourcesInfo, archivePath: String?) {
                    if (info is BeiJingResourcesInfo) {
                        // The archive path is recorded on the pack before the manager adds it to
                        // its downloaded list.
                        info.setArchiveInfo(2, archivePath)
                        BeijingResourceManager.getInstance().addDownloaded(info)
                    } else if (info is StickerInfo) {
                        StickerDownloadManager.markDownloaded(info, archivePath)
                    }
                }

                override fun onUseResource(info: BaseResourcesInfo?) {
                    if (info == null) return
                    if (resultMode) {
                        // The package name is returned only in result mode; otherwise the screen
                        // just closes.
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PACKAGE_NAME, info.packageName))
                    }
                    // This calls the overridden finish below, so a store opened from MainPage
                    // reopens it.
                    finish()
                }
            })
        FragmentUtils.showDialog(supportFragmentManager, dialog, DetailPreviewDlgFragment.TAG)
    }

    /** A sticker pack opens its own detail dialog: the pack's preview grid, download or unlock. */
    private fun openStickerDetail(info: StickerInfo) {
        // Each time a sticker pack is opened, a new rewarded ad loader is created and starts
        // loading before the dialog is shown.
        val dialog = StickerPreViewDialogFragment.newInstance(info, intent.getIntExtra(EXTRA_ENTRY_TYPE, 0).toByte(),
            RewardedAdmobAdLoader(this, "ca-app-pub-0000000000000000/0000000000").apply { load() },
            object : BaseDetailDialog.DownloadCallback<StickerInfo> {
                override fun onDownloadFinished(info: StickerInfo, archivePath: String?) {
                    StickerDownloadManager.markDownloaded(info, archivePath)
                }

                override fun onUseResource(info: StickerInfo?) {
                    if (info == null) return
                    if (resultMode) {
                        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PACKAGE_NAME, info.packageName))
                    }
                    finish()
                }
            }, null, false)
        FragmentUtils.showDialog(supportFragmentManager, dialog, STICKER_DETAIL_TAG)
    }

    /** A store opened from home replaced MainPage: leaving it (back, or using a pack) brings MainPage back. */
    override fun onBackPressed() = finish()

    override fun finish() {
        // This runs on every exit, including back and using a pack; MainPage is started before
        // this activity goes away.
        if (intent.getBooleanExtra(EXTRA_START_FROM_MAIN, false)) startActivity(Intent(this, MainPage::class.java))
        super.finish()
    }

    /** Events the store's pages post through StoreViewModel. */
    class StoreEvents {
        class HideBottomBarEvent
        class TitleEvent(val title: String)
    }

    /**
     * Collects launch options. build returns the builder itself, and buildIntent writes all four
     * extras every time, so unset options carry their defaults: tab -1, entry type 0, false and
     * false.
     */
    class StoreIntentBuilder(private val activity: Activity) {
        private var tab = -1
        private var entryType = 0
        private var startFromMain = false
        private var resultMode = false

        fun setTab(tab: Int) = apply { this.tab = tab }
        fun setEntryType(entryType: Int) = apply { this.entryType = entryType }
        fun setStartFromMain(startFromMain: Boolean) = apply { this.startFromMain = startFromMain }
        fun setResultMode(resultMode: Boolean) = apply { this.resultMode = resultMode }
        fun build() = this

        fun buildIntent(): Intent = Intent(activity, StoreActivity::class.java)
            .putExtra(EXTRA_TAB, tab)
            .putExtra(EXTRA_ENTRY_TYPE, entryType)
            .putExtra(EXTRA_START_FROM_MAIN, startFromMain)
            .putExtra(EXTRA_RESULT_MODE, resultMode)

        fun launch() {
            activity.startActivity(buildIntent())
        }
    }

    companion object {
        const val EXTRA_TAB = "extra_store_tab"
        const val EXTRA_ENTRY_TYPE = "extra_store_entry_type"
        const val EXTRA_START_FROM_MAIN = "extra_store_start_from_main"
        const val EXTRA_RESULT_MODE = "extra_store_result_mode"
        const val EXTRA_PACKAGE_NAME = "extra_store_package_name"
        const val TAB_FEATURED = 0
        const val TAB_STICKER = 1
        const val STICKER_DETAIL_TAG = "StickerPreViewDialogFragment"
        const val TAB_BACKGROUND = 3
        const val TAB_FONT = 6
        private const val FONT_TAG = "StoreFontFragment"

        /**
         * The order here is the order of the tabs on screen; the Int is the TAB_ value kept as
         * each tab's tag, so the TAB_ values need not be consecutive.
         */
        private val TABS = listOf(
            TAB_FEATURED to R.string.store_tab_featured,
            TAB_STICKER to R.string.store_tab_sticker,
            TAB_BACKGROUND to R.string.store_tab_background,
            TAB_FONT to R.string.store_tab_font
        )

        @JvmStatic
        fun startForResult(activity: Activity?, tab: Int, requestCode: Int) {
            // A null activity makes the call do nothing.
            activity ?: return
            // Result mode is always on here, so using a pack returns EXTRA_PACKAGE_NAME to the
            // caller's onActivityResult with this requestCode.
            activity.startActivityForResult(
                StoreIntentBuilder(activity).setTab(tab).setResultMode(true).buildIntent(), requestCode)
        }
    }
}
