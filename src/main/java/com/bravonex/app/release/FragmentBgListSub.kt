/*
 * Shows background choices as a horizontally paged list of up to ten thumbnails per page and
 * applies a picked background either to the whole photo or to the selected text item. The host
 * calls configure and setBgList before the fragment is created. onCreate then gets the
 * activity-scoped BgViewModel and starts coroutines that read item clicks, control events and, in
 * text mode, radius values from channels. onCreateView builds BgItemGroup pages from built-in
 * solid or gradient catalogs or from each package's archive files and hands them to
 * BgPagerAdapter. All coroutines run on the main thread as children of one Job that onDestroy
 * cancels.
 */
package com.bravonex.app.release

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.resources.bg.BeiJingResourcesInfo
import com.bravonex.app.resources.bg.BgResourceManager
import com.bravonex.app.release.model.BgEvent
import com.bravonex.app.release.model.BgItem
import com.bravonex.app.release.model.BgItemGroup
import com.bravonex.app.release.model.BgItemKind
import com.bravonex.app.release.model.BgViewModel
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.LocalBgCatalog
import com.bravonex.baselib.common.LocalBgItem
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.resources.ResourceUtils
import com.bravonex.baselib.settings.PrefSettings
import com.bravonex.baselib.util.BooleanArgumentDelegate
import com.bravonex.baselib.util.IntArgumentDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope itself, so every launch in this class is tied to job and the main
 * dispatcher set in init.
 */
class FragmentBgListSub : CommonBaseFragment(), CoroutineScope {

    /**
     * Main.immediate runs a launched block at once when already on the main thread, so each
     * collector reaches its first receive before onCreate returns.
     */
    override val coroutineContext: CoroutineContext

    companion object {
        var TAG = "FragmentBgListSub"
    }

    private val job = Job()

    private var activity: PhotoGridActivity? = null
    private var initialPosition: Int = 0
    private var selectedPackage: String? = null
    private var viewModel: BgViewModel? = null
    /**
     * Selects which pattern set solid items use and whether showBgPanel opens the border panel (0)
     * or the background list; onCreateView overwrites it.
     */
    private var pattenIndex: Int = 2
    private var selectedInfo: BeiJingResourcesInfo? = null
    private var infos: ArrayList<BeiJingResourcesInfo>? = null
    private var locked: Boolean = false
    private var showPanel: Boolean = true
    private var showBorder: Boolean = true
    /**
     * Read in onCreate to decide showRadiusAdjust, so configure has to run before the fragment is
     * created to take effect there.
     */
    private var listMode: Int = FragmentBgList.MODE_BG
    private var thumbSize: Int = 0
    private var thumbPanel: ViewGroup? = null
    private var screenWidth: Int = 0
    private var pagerAdapter: BgPagerAdapter? = null
    private var rootView: ViewGroup? = null
    private var rightPanel: HorizontalScrollView? = null
    /**
     * Unbuffered rendezvous channel: a trySend succeeds only while monitorRadiusEvent is suspended
     * waiting to receive.
     */
    private val radiusChannel = Channel<Int>()
    /**
     * Overwritten in onCreate from listMode, so a value set before that is not kept.
     */
    var showRadiusAdjust: Boolean by BooleanArgumentDelegate(false)
    var radiusPercent: Int by IntArgumentDelegate(0)

    private var cachedViews: HashMap<Int, View>? = null

    init {
        coroutineContext = Dispatchers.Main.immediate + job
    }

    fun getRadiusChannel(): Channel<Int> {
        return radiusChannel
    }

    override fun onAttach(activity: Activity) {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than PhotoGridActivity.
        this.activity = activity as PhotoGridActivity
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so the same BgViewModel and its channels are shared with other
        // fragments of that activity, such as the item pages.
        viewModel = ViewModelProviders.of(activity!!).get(BgViewModel::class.java)

        // 根据listMode，决定是否显示背景半径调整
        showRadiusAdjust = listMode == FragmentBgList.MODE_TEXT

        monitorItemClick()

        launch {
            monitorControlEvent()
        }

        // The radius collector only runs in text mode; otherwise nothing ever receives from
        // radiusChannel.
        if (showRadiusAdjust) {
            launch {
                monitorRadiusEvent()
            }
        }
    }

    suspend fun monitorRadiusEvent() {
        // Loops until radiusChannel is closed or job is cancelled; each value is applied unless
        // the activity reports it is editing, in which case that value is discarded.
        for (value in radiusChannel) {
            if (activity == null) {
                return
            }

            /**
             * 是否在编辑的标志
             */
            val editing = activity!!.isEditing

            if (!editing) {
                applyTextOpacity(value)
            }
        }
    }

    suspend fun monitorControlEvent() {
        viewModel?.let { viewModel ->
            for (event in viewModel.controlChannel) {
                if (activity == null) {
                    return
                }

                // Only BgApplyEvent is handled; other event types are read and ignored.
                if (event is BgEvent.BgApplyEvent) {
                    var found = false
                    pagerAdapter?.let { adapter ->
                        val endIndex = adapter.count
                        // Scans every page whose group belongs to the event's package. A package
                        // spread over pages 3 and 4 gets both pages updated, while the pager jumps
                        // only to page 3, the first match.
                        for (i in 0..endIndex) {
                            val item = adapter.getItemAt(i)
                            if (item != null) {
                                val pageItems = item.items
                                // Pages without items are skipped before their package is
                                // compared.
                                if (pageItems == null || pageItems.size == 0) {
                                    continue
                                }
                                val bgItem = item.info
                                if (bgItem?.packageName == event.info.packageName) {
                                    Logger.log("monitorControlEvent found pkg ${event.info.packageName}, ${event.info.archivesPath}")
                                    // Replaces the info on the shared BgItemGroup and, through
                                    // updatePageInfo, on the page fragment if it was already
                                    // created.
                                    item.info = event.info
                                    adapter.updatePageInfo(i, event.info)
                                    if (!found) {
                                        found = true
                                        rootView?.findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(i)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when controlChannel is closed; cancelling job ends the loop with an
            // exception instead.
            Logger.log("monitorControlEvent exit")
        }
    }


    /**
     * 监听列表点击事件
     */
    private fun monitorItemClick() {
        launch {
            viewModel?.let { viewModel ->
                for (click in viewModel.itemClickChannel) {
                    if (activity == null) {
                        return@launch
                    }

                    /**
                     * 当前正在编辑
                     */
                    val editing = activity!!.isEditing

                    if (!editing) {
                        // Each click is a pair of the BgItem and its package info; clicks arriving
                        // while the activity is editing are dropped, not queued.
                        applyBackground(click.first, click.second)
                    }
                }
            }

        }
    }

    /**
     * Stores display options that showBgPanel later copies into a new FragmentBgList; must be
     * called before onCreate for listMode to choose the radius controls.
     */
    fun configure(
        showBorder: Boolean,
        showPanel: Boolean,
        locked: Boolean,
        listMode: Int
    ) {
        this.showBorder = showBorder
        this.showPanel = showPanel
        this.locked = locked
        this.listMode = listMode
    }

    fun setSelectedInfo(info: BeiJingResourcesInfo?) {
        this.selectedInfo = info
    }

    /**
     * Must be called before onCreateView, which reads infos to build the pages; initialPosition
     * may be replaced by the page of selectedPackage.
     */
    fun setBgList(items: ArrayList<BeiJingResourcesInfo>, initialPosition: Int, selectedPackage: String?) {
        this.infos = items
        this.selectedPackage = selectedPackage
        this.initialPosition = initialPosition
    }

    private var recentColors: List<Int>? = null
    private var colorInfo: Any? = null

    fun setRecentColors(colors: List<Int>?) {
        this.recentColors = colors
    }

    fun setColorInfo(info: Any?) {
        this.colorInfo = info
    }

    fun getListMode(): Int {
        return listMode
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bg_list_sub, null)

        val containInstance = ImageContainer.getInstance()

        // A container value of 0 selects the border panel in showBgPanel, unless the auto beauty
        // state below forces 2.
        pattenIndex = containInstance.getPattenIndex()

        if ((pattenIndex == 0)) {

            val autoBeautyState = AppState.autoBeautyState

            // When autoBeautyState is one of these four values, the border choice is dropped and
            // pattern set 2 is used.
            if ((autoBeautyState == 1) ||
                (autoBeautyState == 4) ||
                (autoBeautyState == 6) ||
                (autoBeautyState == 20) ) {
                pattenIndex = 2
            }
        }

        rightPanel = rootView.findViewById<View>(R.id.cb_right_panel) as HorizontalScrollView
        thumbPanel = rootView.findViewById<View>(R.id.bgthumb_panel) as ViewGroup
        thumbSize = resources.getDimension(R.dimen.grid_thumbnail_bg_item).toInt()
        screenWidth = resources.displayMetrics.widthPixels

        // The up button opens the full panel chosen by pattenIndex.
        rootView.findViewById<View>(R.id.btn_up).setOnClickListener {
            showBgPanel()
        }

        val pageInfos = ArrayList<BgItemGroup>()

        // Collects items for the current page; it is replaced by a fresh list each time a page is
        // emitted.
        var items: ArrayList<BgItem> = ArrayList<BgItem>()
        infos?.let { infoList ->
            var itemIndex: Int
            var localItems: Array<LocalBgItem?>? = null
            for (info in infoList) {
                localItems = null
                // The packages "bg_p1" and "bg_p2" come from built-in catalogs instead of
                // archives, and set pattenIndex to 2 or 3; after the loop the field keeps the
                // value of the last such package.
                if (info.packageName == "bg_p1") {
                    localItems = LocalBgCatalog.solidItems()
                    pattenIndex = 2
                } else if (info.packageName == "bg_p2") {
                    localItems = LocalBgCatalog.gradientItems()
                    pattenIndex = 3
                }

                if (localItems != null) {
                    itemIndex = 0
                    for (localBgItem in localItems) {
                        // Solid items have no thumbnail path; their pattern set and position
                        // within the catalog identify the color later in applyBackground.
                        items.add(
                            BgItem(
                                "",
                                BgItemKind.BgKindSolid.type,
                                pattenIndex,
                                itemIndex,
                                thumbId = localBgItem!!.thumbId))

                        // Closes a page every ten items and again at the package's last item. For
                        // 23 items this gives pages of 10, 10 and 3; for 20 the last page is
                        // closed by the first branch, so no empty page appears and no page mixes
                        // two packages.
                        if (items.size > 0 && items.size % 10 == 0) {
                            pageInfos.add(
                                BgItemGroup(
                                    items,
                                    info,
                                    null))
                            items = ArrayList<BgItem>()
                        } else if (items.size > 0 && itemIndex == localItems.size - 1) {
                            pageInfos.add(
                                BgItemGroup(
                                    items,
                                    info,
                                    null))
                            items = ArrayList<BgItem>()
                        }
                        itemIndex++
                    }
                } else {
                    val assets = info.archivesContent
                    val rootPath = info.archivesPath + "/thumbnail/"
                    itemIndex = 0
                    for (itemPath in assets) {
                        // 如果没有缩略图目录，使用previewUrl中的路径
                        val thumbBitmapPath = if (File(rootPath).exists()) {
                            rootPath + itemPath
                        } else info.previewUrl?.getOrNull(itemIndex) ?: ""

                        items.add(
                            BgItem(
                                thumbBitmapPath,
                                BgItemKind.BgKindImage.type,
                                itemPath = itemPath))

                        if (items.size > 0 && items.size % 10 == 0) {
                            pageInfos.add(
                                BgItemGroup(
                                    items,
                                    info,
                                    null))
                            items = ArrayList<BgItem>()
                        } else if (items.size > 0 && itemIndex == assets.size - 1) {
                            pageInfos.add(
                                BgItemGroup(
                                    items,
                                    info,
                                    null))
                            items = ArrayList<BgItem>()
                        }

                        itemIndex++
                    } // end items iterator
                }
            }
        }

        // When a selected package is given, the pager opens on the first page of that package
        // instead of the passed position.
        selectedPackage?.let {
            val index = pageInfos.indexOfFirst {
                it.info?.packageName == selectedPackage
            }

            if (index >= 0) {
                initialPosition = index
            }
        }

        // Pages are created through the activity's fragment manager, not this fragment's child
        // manager.
        pagerAdapter = BgPagerAdapter(pageInfos, activity!!.supportFragmentManager)
        rootView.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        rootView.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(index: Int) {
            }

            override fun onPageScrolled(index0: Int, f1: Float, index2: Int) {
            }

            // Each newly shown page is published to pageSelectChannel, and any selection highlight
            // on that page is cleared.
            override fun onPageSelected(index: Int) {
                val item = pageInfos.getOrNull(index)
                if (item != null) {
                    // trySend does not suspend; if the channel cannot take the page right now, the
                    // event is lost.
                    viewModel?.pageSelectChannel?.trySend(item)
                }

                // getItem returns the cached page fragment, creating it if that position has not
                // been built yet.
                val pageFragment = pagerAdapter?.getItem(index)
                if (pageFragment is FragmentBgItemPage) {
                    pageFragment.clearSelection()
                }
            }

        })

        val lastPos = initialPosition
        // Page 0 is the pager default, so a jump is only needed for a non-zero position that
        // exists.
        if ((lastPos != 0) && (lastPos < pageInfos.size)) {
            rootView.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(initialPosition)
        }

        // With getItemPosition returning POSITION_NONE, this makes the pager rebuild all its
        // pages.
        pagerAdapter?.notifyDataSetChanged()

        this.rootView = rootView as ViewGroup?

        val bgRadiusMain = rootView.findViewById<ConstraintLayout>(R.id.bgRadiusMain)
        // Hidden unless in text mode, where the radius slider is shown.
        bgRadiusMain.visibility = View.GONE

        if (showRadiusAdjust) {
            bgRadiusMain.visibility = View.VISIBLE

            val seekBar: SeekBar = rootView.findViewById<SeekBar>(R.id.radiusSeekBar)
            // radiusPercent sets the slider's starting value.
            seekBar.progress = radiusPercent

            // 滑块范围
            seekBar.keyProgressIncrement = 1
            seekBar.max = 100
            seekBar.tag = "bgRadius"
            seekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Each change is saved to preferences and sent to the radius collector.
                    PrefSettings.lastTextBgRadiusValue = progress
                    // In other modes nothing receives from radiusChannel, so this trySend is simply
                    // dropped.
                    getRadiusChannel().trySend(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Sends the starting value so the selected text item picks up the slider position; it
            // is delivered because the collector started in onCreate is already waiting on
            // receive.
            radiusChannel.trySend(seekBar.progress)
        }

        return rootView
    }

    /**
     * Passes the value to setBgRadius of the selected TextItem and redraws; does nothing outside
     * text mode or when the selection is not a TextItem.
     */
    private fun applyTextOpacity(value: Int) {
        if (activity == null) {
            return
        }

        if (listMode == FragmentBgList.MODE_TEXT) {
            val selectedItem = activity!!.getPhotoView()?.getSelectedItem()
            if (selectedItem is TextItem) {
                selectedItem.setBgRadius(value)
                activity!!.getPhotoView()?.invalidate()
            }
        }
    }

    /**
     * Clicks without package info are ignored. In text mode the background goes to the selected
     * TextItem; in other modes it goes to the whole photo through bgController.
     */
    private fun applyBackground(item: BgItem, info: BeiJingResourcesInfo?) {
        if (activity == null || info == null) {
            return
        }

        Logger.log("onSelectBgItem apply bg ${item}")

        if (item.kind == BgItemKind.BgKindSolid.type) {
            if (listMode == FragmentBgList.MODE_TEXT) {
                val selectedItem = activity!!.getPhotoView()?.getSelectedItem()
                if (selectedItem is TextItem) {
                    selectedItem.setPatternBg(item.pattenIndex, item.index)
                    // The TextItem flag is true only when the package's bgType equals 1.
                    selectedItem.isBgTypeOne = info.bgType == 1
                    selectedItem.refreshBg()
                    activity!!.getPhotoView()?.invalidate()
                }
            } else {
                // A solid item with pattenIndex 0 is ignored in photo mode.
                if (item.pattenIndex > 0) {
                    activity!!.bgController.setPatternBackground(item.pattenIndex, item.index)
                }
            }

        } else if (item.kind == BgItemKind.BgKindImage.type) {
            // An image from a package not yet downloaded only triggers a download request; the
            // click is not applied afterwards.
            if (!isDownloaded(info)) {
                viewModel?.downloadChannel?.trySend(info)
                return
            }

            if (listMode == FragmentBgList.MODE_TEXT) {
                val selectedItem = activity!!.getPhotoView()?.getSelectedItem()
                if (selectedItem is TextItem) {
                    selectedItem.setImageBg(info.archivesPath + "/" + item.itemPath, info.bgType, info.valueType, info.product_id)
                    selectedItem.refreshBg()
                    activity!!.getPhotoView()?.invalidate()
                }
            } else {
                try {
                    // A package id that is not a number throws NumberFormatException here; it is
                    // only logged, and the image background is still applied below.
                    val bgId = Integer.valueOf(info.id)
                    val container = ImageContainer.getInstance()
                    container.setBackgroundId(bgId)
                    container.setIsPaidBackground(ResourceUtils.isPaidResource(info))
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                // Joins the archive folder and the item's relative path, the same path form used
                // in text mode.
                val bgPath = info.archivesPath + "/" + item.itemPath

                val bgType = info.bgType

                activity!!.bgController.setImageBackground(bgPath, bgType)
            }
        }
    }

    /**
     * Relies on equality of BeiJingResourcesInfo with entries of the downloaded list; a null list
     * counts as not downloaded.
     */
    private fun isDownloaded(info : BeiJingResourcesInfo) : Boolean {
        val manager = BgResourceManager.getInstance()
        val downloaded = manager.getDownloadedList()
        return (downloaded?.contains(info) == true)
    }

    /**
     * Replaces the current popup fragment with either FragmentBorder or a new FragmentBgList
     * carrying this fragment's settings, unless the target is already showing.
     */
    private fun showBgPanel() {
        if (pattenIndex == 0) {
            if (!activity!!.isFragmentShowing("FragmentBorder")) {
                activity!!.removeFragment(activity!!.currentFragment)
                activity!!.addFragment(R.id.fragment_popup, FragmentBorder(), "FragmentBorder")
            }
        } else {
            if (!activity!!.isFragmentShowing(FragmentBgList.TAG)) {
                activity!!.removeFragment(activity!!.currentFragment)
                val panel = FragmentBgList()
                panel.configure(showBorder, showPanel, locked, listMode)
                activity!!.addFragment(R.id.fragment_popup, panel, FragmentBgList.TAG)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling job stops all three collectors started in onCreate.
        job.cancel()

        AppState.setCallback(null)
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }


    /**
     *  底板分页ViewPager适配器
     * */
    class BgPagerAdapter(private val items: ArrayList<BgItemGroup>, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Keeps one page fragment per position so repeated getItem calls return the same instance,
         * which lets updatePageInfo and clearSelection reach a page already shown.
         */
        private val pageCache = HashMap<Int, FragmentBgItemPage>()

        override fun getItem(position: Int): Fragment {
            if (!pageCache.containsKey(position)) {
                pageCache[position] = FragmentBgItemPage.FACTORY.newInstance(items[position], position)
            }

            return pageCache[position]!!
        }

        override fun getCount(): Int {
            return items.size
        }

        fun getItemAt(index: Int): BgItemGroup? {
            return items.getOrNull(index)
        }

        /**
         * Pages not yet created are skipped; they read the updated info from their BgItemGroup
         * when built.
         */
        fun updatePageInfo(position: Int, info: BeiJingResourcesInfo) {
            if (pageCache.containsKey(position)) {
                val item = pageCache[position]
                item?.applyInfo(info)
            }
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed on
         * notifyDataSetChanged.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

    }


}
