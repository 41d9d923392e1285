/*
 * Shows a horizontal strip of background choices and sends each tap to the host PhotoGridActivity,
 * a colour fragment, a detail preview dialog or a sub-list fragment. On every resume, loadBgList
 * first shows placeholder cells with a loading cell, then signals a conflated channel. The
 * collector of that channel loads the BackgroundSetter and purchase info on Dispatchers.Default,
 * then rebuilds bgItems, positionMap and a fresh adapter on the main dispatcher. Several channel
 * loops start in onCreate: colour events, page changes, detail requests and the two colour-picker
 * channels. They all run under one SupervisorJob that onDestroy cancels. configure must run before
 * the list is built, because its flags decide which leading cells appear.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bravonex.ad.loader.RewardedAdmobAdLoader
import com.bravonex.app.R
import com.bravonex.app.common.Resources
import com.bravonex.app.manager.BgCounter
import com.bravonex.app.manager.CoroutineHelper
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.iab.PurchaseInfo
import com.bravonex.app.release.BgListItems.BgItem
import com.bravonex.app.release.BgListItems.BgItemClickListener
import com.bravonex.app.release.model.BgEvent
import com.bravonex.app.release.model.BgViewModel
import com.bravonex.app.release.viewmodel.BgListViewModel
import com.bravonex.app.resources.ArchiveStateUtils
import com.bravonex.app.resources.PurchaseManager
import com.bravonex.app.resources.bg.BackgroundSetter
import com.bravonex.app.resources.bg.BeiJingResourcesInfo
import com.bravonex.app.resources.bg.BeijingResourceManager
import com.bravonex.app.store.ui.BaseDetailDialog
import com.bravonex.app.store.ui.DetailPreviewDlgFragment
import com.bravonex.app.store.ui.adapter.ResourceDetailAdapter
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.glide.GlideTransform
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.analytics.grid.Metrics as MaterialReport
import com.bravonex.baselib.report.material.MaterialReportHelper
import com.bravonex.baselib.analytics.event.MaterialStatsEvent
import com.bravonex.baselib.analytics.vido.VidoMaterialEvent
import com.bravonex.baselib.resources.BaseResourcesInfo
import com.bravonex.baselib.resources.ResourceUtils
import com.bravonex.baselib.settings.PrefSettings
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.view.IconFontTextView
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * Acts as its adapter's item-click listener and as its own coroutine scope, so every launch here
 * is a child of job and stops when the fragment is destroyed.
 */
class FragmentBgList : CommonBaseFragment(), BgItemClickListener, CoroutineScope {

    /**
     * A supervisor job keeps one failing child, such as a channel loop, from cancelling its
     * siblings; onDestroy cancels it, which ends every loop.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * With Main.immediate, a launch started from the main thread runs at once until its first
     * suspension, so the loops started in onCreate are already waiting on their channels when
     * onCreate returns.
     */
    override val coroutineContext = Dispatchers.Main.immediate + job

    /**
     * Set only when the host is a PhotoGridActivity; while it is null, the click, colour and page
     * handlers do nothing.
     */
    private var photoGridActivity: PhotoGridActivity? = null
    /**
     * When set, resetItems and setItems put a TYPE_NONE cell first.
     */
    private var showNoneItem: Boolean = false
    /**
     * Not read by this fragment's list; it is only passed on to FragmentBgListSub in openSub.
     */
    private var showImageItem: Boolean = false
    /**
     * When set, a TYPE_FOLDER cell (pick an image) follows the optional none cell.
     */
    private var showFolderItem: Boolean = false
    /**
     * Together with savedRadius, lets a second tap on the none cell restore the text background
     * that the first tap cleared.
     */
    private var textBgChanged: Boolean = false
    /**
     * Holds the TextItem's bgColor value saved before it was reset, not a radius.
     */
    private var savedRadius: Int = 0
    /**
     * Set to 50dp in onCreateView; every cell is laid out as a square of this size.
     */
    private var thumbSize: Int = 0
    private var thumbContainer: ViewGroup? = null
    private var storeThumbView: View? = null
    private var bgSetter: BackgroundSetter? = null
    /**
     * Downloaded backgrounds; filled by getDownloadListAsync, or lazily in ResourceHolder.bind if
     * that runs first, and used there to decide ownership.
     */
    private var bgInfoList: List<BeiJingResourcesInfo>? = null
    /**
     * Written by the LiveData observer and by fetchBgResourceListAsync, and read in
     * ResourceHolder.bind when deciding whether a limited resource is unlocked.
     */
    @Volatile
    private var purchaseInfo: PurchaseInfo? = null
    private var bgListView: RecyclerView? = null
    private var bgAdapter: BgListAdapter? = null
    /**
     * Activity-scoped, so its cached bgResources lives across fragment instances;
     * onDownloadFinished clears it to force a reload.
     */
    private var viewModel: BgListViewModel? = null
    private var bgViewModel: BgViewModel? = null
    private var rewardAd: RewardedAdmobAdLoader? = null
    /**
     * MODE_TEXT makes colour and none taps act on the selected TextItem; any other value acts on
     * the page background.
     */
    private var mode: Int = MODE_BG
    /**
     * The type-2 resources from the last load, handed to the detail dialog's adapter in
     * openDetail.
     */
    private val proItems: ArrayList<BeiJingResourcesInfo> = ArrayList()
    private val bgItems: ArrayList<BgItem> = ArrayList()
    /**
     * Conflated, so several reload requests made before the collector runs collapse into one
     * reload; the sent value itself is ignored.
     */
    private val modeChannel: Channel<Int> = Channel(Channel.CONFLATED)
    /**
     * Maps packageName to adapter index so monitorPageChanged can move the selection highlight;
     * rebuilt after each item list change.
     */
    private val positionMap: HashMap<String?, Int> = HashMap()
    /**
     * Set when a resource is used from the detail dialog; the next setBackgroundList opens the sub
     * list for it and then clears it.
     */
    private var pendingPackageName: String = ""

    /**
     * Rendezvous channel handed to ColorMainFragment; each value received on it opens the full
     * colour picker, whatever the value.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val mainColorChannel: Channel<Int> = Channel()

    /**
     * Handed to the full colour picker; each value received on it reopens the colour main fragment
     * through showStoreOrMore.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val fullColorChannel: Channel<Int> = Channel()

    /**
     * Returns the downloaded backgrounds, re-checking their archive states once.
     */
    private fun getDownloadList(): LinkedList<BeiJingResourcesInfo>? {
        // The same manager instance is used throughout, so the list read here is the one whose
        // states may be updated below.
        val bgResourceManager = BeijingResourceManager.getInstance()
        val bgListLinked: LinkedList<BeiJingResourcesInfo>? = bgResourceManager.getDownloadedList()
        // An empty list needs no state check and is returned at once.
        if (bgListLinked != null && bgListLinked.size == 0) {
            return bgListLinked
        }
        // The scan runs only until the manager is marked as checked, so later calls return the
        // list without recomputing states.
        if (BeijingResourceManager.getInstance().isStateChecked()) {
            return bgListLinked
        }
        var allMatch = true
        val changedResources = ArrayList<BeiJingResourcesInfo>()
        if (bgListLinked != null && bgListLinked.size == 0) {
            return bgListLinked
        }
        if (bgListLinked != null) {
            for (info in bgListLinked) {
                // Recomputes each entry's archive state and collects only the entries whose stored
                // state differs.
                val archiveState = ArchiveStateUtils.getArchiveState(info, false)
                if (info.archieveState != archiveState) {
                    changedResources.add(info)
                    allMatch = false
                }
            }
        }
        // Persists the new state for changed entries only; entries that already match are left
        // untouched.
        if (!allMatch) {
            for (info in changedResources) {
                ArchiveStateUtils.updateArchiveState(info)
            }
            changedResources.clear()
        }
        // Marked even when the list is null, so the scan is never retried for this manager state.
        BeijingResourceManager.getInstance().markStateChecked()
        return bgListLinked
    }

    /**
     * The lookup runs on Dispatchers.Default as a child of this scope; the assignment happens
     * after resuming on the main dispatcher.
     */
    suspend fun getDownloadListAsync() {
        bgInfoList = async(Dispatchers.Default) { getDownloadList() }.await()
    }

    /**
     * Both view models come from the activity's store, so they are shared with other fragments of
     * the same activity; this is how the channel loops receive other fragments' events.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is FragmentActivity) {
            viewModel = ViewModelProviders.of(activity).get(BgListViewModel::class.java)
            bgViewModel = ViewModelProviders.of(activity).get(BgViewModel::class.java)
        }
        if (activity is PhotoGridActivity) {
            // The rewarded-ad loader is passed to the detail dialog in openDetail; it stays null
            // for any other host.
            rewardAd = activity.getRewardAdLoader("ca-app-pub-0000000000000000/0000000000")
            photoGridActivity = activity
        }
    }

    /**
     * onAttach has already run, so the view models exist when the loops below read them; a loop
     * returns at once if bgViewModel is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is bound to this fragment's lifecycle, so updates reach purchaseInfo only
        // while the fragment is at least started.
        observePurchase()
        launch {
            getDownloadListAsync()
        }
        monitorChannels()
        launch {
            monitorEvents()
        }
        launch {
            monitorPageChanged()
        }
        launch {
            // The received value is not used; every signal opens the full picker.
            for (id in mainColorChannel) {
                showColorPicker()
            }
        }
        launch {
            for (id in fullColorChannel) {
                showStoreOrMore()
            }
        }
    }

    /**
     * Follows page changes from the shared view model: a known packageName moves the highlight,
     * and an unknown one is ignored.
     */
    private suspend fun monitorPageChanged() {
        val model = bgViewModel ?: return
        for (photoGroup in model.pageChannel) {
            val info = photoGroup.info
            if (info != null) {
                val position: Int? = positionMap[info.packageName]
                if (position != null) {
                    // Notifying the old position before and the new one after the change redraws
                    // both cells, so only one shows the selection frame.
                    bgAdapter?.run {
                        bgListView?.scrollToPosition(position)
                        notifyItemChanged(selectedPosition)
                        selectedPosition = position
                        notifyItemChanged(selectedPosition)
                    }
                }
            }
        }
    }

    /**
     * Every colour sent on the shared colorChannel is applied until the scope is cancelled.
     */
    private suspend fun monitorEvents() {
        val model = bgViewModel ?: return
        for (color in model.colorChannel) {
            applyMode(color)
        }
    }

    /**
     * In text mode the colour goes to the selected TextItem and the photo view is redrawn;
     * otherwise the background controller applies it. Nothing happens while whatNewFragShowFrom is
     * set.
     */
    private fun applyMode(it: Int) {
        photoGridActivity?.run {
            if (whatNewFragShowFrom) return
            if (this@FragmentBgList.mode == MODE_TEXT) {
                val item = photoView.selectedItem
                if (item != null && item is TextItem) {
                    item.setBgColor(it)
                    photoView.invalidate()
                }
            } else {
                bgController.applyColor(it)
            }
        }
    }

    /**
     * Keeps purchaseInfo current between full reloads so that rebinding cells sees the latest
     * unlock state.
     */
    private fun observePurchase() {
        PurchaseManager.getPurchaseLiveData().observe(this, Observer<PurchaseInfo> { info ->
            purchaseInfo = info
        })
    }

    /**
     * Starts the two loops that do the heavy work: one reload per conflated signal, and one detail
     * dialog per request from other fragments.
     */
    private fun monitorChannels() {
        launch {
            for (value in modeChannel) {
                fetchBgResourceListAsync()
            }
        }
        launch {
            val model = bgViewModel ?: return@launch
            for (info in model.detailChannel) {
                openDetail(info)
            }
        }
    }

    /**
     * The names differ from the fields: color sets showImageItem and gradient sets showFolderItem.
     * Call this before onResume so the first list built uses the flags.
     */
    fun configure(none: Boolean, color: Boolean, gradient: Boolean, mode: Int) {
        this.showNoneItem = none
        this.showImageItem = color
        this.showFolderItem = gradient
        this.mode = mode
    }

    /**
     * The layout is inflated with a null root, so the attach flag has no effect and the inflated
     * root itself is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        thumbContainer = inflater.inflate(R.layout.fragment_bg_list, null, true) as ViewGroup
        bgListView = thumbContainer!!.findViewById<View>(R.id.cb_right_panel_1) as RecyclerView
        val linearLayoutManager = LinearLayoutManager(activity as Context, RecyclerView.HORIZONTAL, false)
        bgListView!!.layoutManager = linearLayoutManager
        // 50dp converted to pixels, for example 150px on a screen with density 3.0.
        thumbSize = AsyncRunner.dpToPx(50)
        // Runs while storeThumbView is still null.
        createStoreThumb()
        val iconFontTextView = thumbContainer!!.findViewById<View>(R.id.goToStore) as IconFontTextView
        // The store button opens the store through the host; it does nothing when there is no
        // PhotoGridActivity.
        iconFontTextView.setOnClickListener {
            if (photoGridActivity != null) {
                photoGridActivity!!.openStore(3, 2, true)
            }
        }
        return thumbContainer
    }

    private fun createStoreThumb() {
        // The method does nothing unless storeThumbView already holds a view.
        val thumbView = storeThumbView ?: return
        val inflater = LayoutInflater.from(activity as Context)
        storeThumbView = inflater.inflate(R.layout.thumbnail_bg_folder_item_text, null)
        storeThumbView?.layoutParams = ViewGroup.LayoutParams(thumbSize, thumbSize)
        val view = storeThumbView?.findViewById<View>(R.id.bgthumb)
        view?.visibility = View.GONE
        thumbView.visibility = View.VISIBLE
        thumbView.tag = -4
        thumbView.setOnClickListener {
            if (it == null) {
                return@setOnClickListener
            }
            showStoreOrMore()
        }
        val textView = thumbView.findViewById<View>(R.id.bgthumb_iconfont_tv) as TextView
        textView.setText(R.string.iconfont_store_more)
        thumbView.setBackgroundResource(0)
        // Index 0 puts the new view before the list inside the container.
        thumbContainer?.addView(storeThumbView, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Called for every resource, not only paid ones: type-2 entries are dropped unless pro is
     * enabled, and all other types are always added.
     */
    private fun addProItem(info: BeiJingResourcesInfo) {
        if (!DialogUtils.isProEnabled() && info.type == 2) {
            return
        }
        val bgItem = BgItem()
        bgItem.type = TYPE_RESOURCE
        bgItem.info = info
        bgItems.add(bgItem)
    }

    /**
     * Reloading on every resume shows backgrounds downloaded in the store or another screen when
     * the user returns.
     */
    override fun onResume() {
        super.onResume()
        loadBgList()
    }

    /**
     * Shows placeholders at once and then requests the real list. For example, with showNoneItem
     * set and showFolderItem cleared, the strip reads [NONE, LOADING] until setItems replaces it.
     */
    private fun loadBgList() {
        resetItems()
        buildFolderItems()
        launch {
            // trySend on a conflated channel never suspends and replaces any pending signal.
            modeChannel.trySend(10)
        }
    }

    /**
     * Runs the resource load on Dispatchers.Default and hands back the Deferred; the caller awaits
     * it on the main dispatcher.
     */
    suspend fun loadBgResourcesAsync(): Deferred<BackgroundSetter> =
        CoroutineHelper.asyncOn(Dispatchers.Default) { BeijingResourceManager.getInstance().loadBgResources() }

    suspend fun fetchPurchaseInfoAsync(owner: LifecycleOwner): Deferred<PurchaseInfo> =
        CoroutineHelper.asyncOn(Dispatchers.Default) { PurchaseManager.loadPurchaseInfo(owner) }

    /**
     * Reuses the BackgroundSetter cached on the activity's view model if there is one; otherwise
     * it loads one and caches it. It then refreshes purchase info and rebuilds the list. Without a
     * FragmentActivity host the cache is null, so every call loads again.
     */
    suspend fun fetchBgResourceListAsync() {
        var bgSetter0: BackgroundSetter? = viewModel?.bgResources
        if (bgSetter0 == null) {
            bgSetter0 = loadBgResourcesAsync().await()
        }
        viewModel?.bgResources = bgSetter0
        // Purchase info is fetched before the items are built, so the first bind of each cell
        // already sees it.
        purchaseInfo = fetchPurchaseInfoAsync(this).await()
        bgSetter0?.run {
            // proItems is rebuilt from scratch, so it holds only the type-2 entries of the latest
            // load.
            proItems.clear()
            forEach {
                val info = it
                if (info.type == 2) {
                    proItems.add(info)
                }
            }
            setItems(this)
        }
    }

    /**
     * Indices count every cell, including the leading ones. For [NONE, FOLDER, FOLDER2, a, b], a
     * maps to 3 and b to 4. If two resources share a packageName, the later index wins.
     */
    private fun buildPositionMap() {
        var index = 0
        bgItems.forEach {
            if (it.type == TYPE_RESOURCE) {
                positionMap[it.info!!.packageName] = index
            }
            index++
        }
    }

    /**
     * Needs both a context and the RecyclerView; before onCreateView, or after detach, it returns
     * without building an adapter.
     */
    private fun buildFolderItems() {
        val context = context ?: return
        buildPositionMap()
        val bgListView = this.bgListView ?: return
        bgAdapter = BgListAdapter(context, bgItems)
        bgAdapter!!.setItemClickListener(this)
        bgListView.adapter = bgAdapter
        // The RecyclerView outlives each adapter rebuild, so the spacing decoration is added only
        // once instead of stacking up gaps.
        if (bgListView.itemDecorationCount == 0) {
            bgListView.addItemDecoration(ItemSpaceDecoration(context))
        }
    }

    /**
     * Placeholder list for the loading phase: the optional none and folder cells plus one loading
     * cell.
     */
    private fun resetItems() {
        bgItems.clear()
        positionMap.clear()
        if (showNoneItem) {
            addNoneItem()
        }
        if (showFolderItem) {
            addFolderItem()
        }
        addLoadingItem()
    }

    private fun addNoneItem() {
        val noneItem = BgItem()
        noneItem.type = TYPE_NONE
        bgItems.add(noneItem)
    }

    private fun addFolderItem() {
        val folderItem = BgItem()
        folderItem.type = TYPE_FOLDER
        bgItems.add(folderItem)
    }

    private fun addLoadingItem() {
        val loadingItem = BgItem()
        loadingItem.type = TYPE_LOADING
        bgItems.add(loadingItem)
    }

    /**
     * Final order: optional none, optional folder, the FOLDER2 cell, then the resources. The new
     * adapter starts with selectedPosition -1, so no cell is highlighted after a reload.
     * bgListView must already exist.
     */
    private fun setItems(input: BackgroundSetter) {
        bgItems.clear()
        positionMap.clear()
        if (showNoneItem) {
            addNoneItem()
        }
        if (showFolderItem) {
            addFolderItem()
        }
        setBackgroundList(input)
        buildPositionMap()
        val ctx = bgListView!!.context
        bgAdapter = BgListAdapter(ctx, bgItems)
        bgAdapter!!.setItemClickListener(this)
        bgListView!!.adapter = bgAdapter
    }

    /**
     * Returns before touching bgSetter or the list if the fragment is no longer added, so setItems
     * then shows only the leading cells.
     */
    private fun setBackgroundList(input: BackgroundSetter?) {
        if (!isAdded) {
            return
        }
        bgSetter = input
        val item = BgItem()
        item.type = TYPE_FOLDER2
        bgItems.add(item)
        if (input != null) {
            var hasDownloaded = false
            input.forEachIndexed { _, info ->
                if (!hasDownloaded && info.archieveState == 3) {
                    hasDownloaded = true
                }
                addProItem(info)

                // Each type-2 id is reported as shown once per process. Padding with commas avoids
                // partial matches: with shownIds ",12", id 1 checks whether ",12," contains ",1,"
                // and so is still reported.
                if (info.type == 2) {
                    if ((shownIds + ",").contains("," + info.id + ",") == false) {
                        shownIds += ("," + info.id)
                        MaterialReport.reportShow(5, MaterialReportHelper.getSource(info), info)
                        MaterialStatsEvent.reportShow(5, MaterialReportHelper.getSource(info), info)
                        VidoMaterialEvent.reportShow(5, MaterialReportHelper.getSource(info), info)
                    }
                }
            }
        }
        // A store-selected package name takes precedence; pendingPackageName is used and cleared
        // only when no such name is set.
        if (!Resources.getDisplyStoreInfoName().isNullOrEmpty()) {
            scrollToPackage(Resources.getDisplyStoreInfoName())
        } else if (pendingPackageName.isNotEmpty() == true) {
            scrollToPackage(pendingPackageName)
            pendingPackageName = ""
        }
    }

    /**
     * Opens the sub list only when the host reports it is not shown; if no resource matches, the
     * sub list opens with no selection.
     */
    private fun scrollToPackage(packageName: String) {
        if (photoGridActivity?.isFragmentShown(FragmentBgListSub.TAG) == false) {
            openSub(findByPackage(packageName))
        }
    }

    /**
     * Called by the adapter after it has already moved selectedPosition to the tapped cell.
     */
    override fun onItemClick(view: View, item: BgItem?) {
        val photoGridActivity = this.photoGridActivity ?: return
        val item = item ?: return
        if (photoGridActivity.whatNewFragShowFrom) return

        when (item.type) {
            TYPE_NONE -> if (mode == MODE_TEXT) {
                val editView = photoGridActivity.photoView
                val selected = editView.selectedItem
                if (selected == null || selected !is TextItem) {
                    return
                }

                // bgColor < 0 holds for any ARGB value with alpha 0x80 or above, for example
                // opaque 0xFF000000. Such a colour, or a bitmap, is saved and cleared; a later tap
                // restores the saved colour.
                if (selected.bgBitmap != null || selected.bgColor < 0) {
                    savedRadius = selected.bgColor
                    selected.resetBackground()
                    selected.bgBitmap = null
                    textBgChanged = true
                } else if (textBgChanged) {
                    selected.setBgColor(savedRadius)
                    selected.applyBackground()
                }
                bgAdapter?.notifyDataSetChanged()
                editView.invalidate()
            } else {
                // Outside text mode this switches the page background: it is hidden when the
                // container reports no background; otherwise background id 1 is set and shown.
                val container = ImageContainer.getInstance()
                if (container.isNoBg) {
                    photoGridActivity.bgController.showBackground(false)
                } else {
                    ImageContainer.getInstance().setBackgroundId(1)
                    photoGridActivity.bgController.showBackground(true)
                }
                bgAdapter?.notifyDataSetChanged()
            }
            TYPE_FOLDER -> {
                // Starts image picking in the host and closes any open colour or sub-list popup so
                // the popups do not stack.
                photoGridActivity.pickBgImage(mode == MODE_TEXT, mode)
                if (mode == MODE_BG) {
                    ImageContainer.getInstance().setBgChooseImage(true)
                }
                if (photoGridActivity.isFragmentShown(FragmentBgColor.TAG)) {
                    photoGridActivity.removeFragment(FragmentBgColor.TAG)
                }
                if (photoGridActivity.isFragmentShown(FragmentBgListSub.TAG)) {
                    photoGridActivity.removeFragment(FragmentBgListSub.TAG)
                }
            }
            TYPE_FOLDER2 -> {
                showStoreOrMore()
            }
            TYPE_STORE -> {
                photoGridActivity.openStore(3, 2, true)
            }
            else -> {
                // Tapping a resource shows its detail dialog if needed. It then either tells an
                // open sub list to apply the resource or opens the sub list for it; the return
                // value of openDetail is not used.
                val info = item.info
                if (info != null) {
                    openDetail(info)
                    this.photoGridActivity?.also { a ->
                        if (a.isFragmentShown(FragmentBgListSub.TAG)) {
                            bgViewModel?.applyChannel?.trySend(BgEvent.Apply(-1, info))
                        } else {
                            openSub(info)
                        }
                    }
                }
            }
        }
    }

    /**
     * Null when there is no host, while whatNewFragShowFrom is set, when there is no photo view,
     * or when the selection is not a TextItem.
     */
    private val selectedTextItem: TextItem?
        get() {
            photoGridActivity?.also {
                if (it.whatNewFragShowFrom) return null
                if (it.photoView == null) return null
                val textItem = it.photoView.selectedItem
                if (textItem != null && textItem is TextItem) {
                    return textItem
                }
            }
            return null
        }

    /**
     * Opens ColorMainFragment in the second popup unless one is already shown under
     * FragmentBgColor.TAG; the host's current fragment is removed first. Values sent on
     * mainColorChannel then trigger showColorPicker.
     */
    private fun showStoreOrMore() {
        if (photoGridActivity == null) return
        if (photoGridActivity!!.whatNewFragShowFrom) {
            return
        }
        if (photoGridActivity!!.isFragmentShown(FragmentBgColor.TAG) == false) {
            photoGridActivity!!.removeFragment(photoGridActivity!!.currentFragmentTag)
            val colorMainFragment = ColorMainFragment()
            colorMainFragment.setTextMode(mode == MODE_TEXT)
            colorMainFragment.setRecentColors(PrefSettings.getRecentColors())
            val textItem = selectedTextItem
            if (textItem != null) {
                colorMainFragment.setColorInfo(textItem.colorInfo)
            }
            colorMainFragment.setMode(mode)
            colorMainFragment.setColorChannel(mainColorChannel)
            photoGridActivity!!.showFragment(R.id.fragment_popup2, colorMainFragment, FragmentBgColor.TAG)
        }
    }

    /**
     * Any exception from dismissing is caught and ignored, and nothing is done once the host is
     * finishing.
     */
    private fun dismissPreview(dialog: DetailPreviewDlgFragment?) {
        try {
            if (photoGridActivity == null || photoGridActivity!!.isFinishing) {
                return
            }
            if (dialog != null && dialog!!.isVisible) {
                dialog!!.dismiss()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Returns true without showing anything for the two built-in packages and for resources
     * already in the downloaded list. Otherwise it needs a network connection unless archieveState
     * is 2, shows the preview dialog and returns false.
     */
    private fun openDetail(info: BeiJingResourcesInfo): Boolean {
        if (info.packageName == "bg_p1" || info.packageName == "bg_p2" || isInPurchased(info)) {
            return true
        }

        if (info.archieveState != 2 && !DialogUtils.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkDialog(activity)
            return false
        }

        val adapter = ResourceDetailAdapter<BaseResourcesInfo>(context)
        adapter.setData(proItems)
        var dialog: DetailPreviewDlgFragment? = null
        // The callback reads dialog when it runs, after this assignment, so dismissPreview gets
        // the created instance.
        dialog = DetailPreviewDlgFragment.newInstance(info, MaterialReportHelper.getSource(info), 3, adapter, rewardAd, object : BaseDetailDialog.DownloadCallback<BaseResourcesInfo> {
            override fun onUseResource(resourcesInfo: BaseResourcesInfo?) {
                Logger.debug("onDownloadedBtnClicked")
                if (resourcesInfo == null) return
                if (resourcesInfo is BeiJingResourcesInfo) {
                    val isInPurchased = isInPurchased(resourcesInfo)
                    if (isInPurchased) dismissPreview(dialog)
                }
                photoGridActivity?.also {
                    if (it.isFragmentShown(FragmentBgListSub.TAG)) {
                        it.removeFragment(FragmentBgListSub.TAG)
                    }
                    if (it.isFragmentShown(FragmentBgColor.TAG)) {
                        it.removeFragment(FragmentBgColor.TAG)
                    }
                }
                // Remembering the package lets the reload below reopen the sub list on the
                // resource just used.
                pendingPackageName = resourcesInfo.packageName ?: ""
                loadBgList()
            }

            override fun onDownloadFinished(resourcesInfo: BaseResourcesInfo, path: String?) {
                path ?: return
                if (!isAdded) return
                if (resourcesInfo is BeiJingResourcesInfo) {
                    // Marks the resource as downloaded with its file path and adds it to the
                    // manager. Clearing the cached bgResources makes the next fetch rebuild from
                    // the manager instead of the stale set.
                    Resources.lastDownloadState = 2
                    resourcesInfo.setArchiveInfo(2, path)
                    BeijingResourceManager.getInstance().addDownloaded(resourcesInfo)
                    viewModel!!.bgResources = null
                }
            }
        })
        FragmentUtils.showDialog(childFragmentManager, dialog, DetailPreviewDlgFragment.TAG)
        MaterialReport.reportClick(5, MaterialReportHelper.getSource(info), info)
        MaterialStatsEvent.reportClick(5, MaterialReportHelper.getSource(info), info)
        VidoMaterialEvent.reportClick(5, MaterialReportHelper.getSource(info), info)
        return false
    }

    /**
     * Ownership here means membership in the manager's downloaded list, checked with contains and
     * so with the info's equality.
     */
    private fun isInPurchased(info: BeiJingResourcesInfo): Boolean {
        val bgResourceManager = BeijingResourceManager.getInstance()
        val bgListLinked = bgResourceManager.getDownloadedList()
        return bgListLinked != null && bgListLinked.contains(info)
    }

    /**
     * The parameter is a resource, not an index. Its id is parsed with toInt, which throws if the
     * id is not a decimal integer. The index passed on is that of the last entry whose packageName
     * matches, or 0 when none does.
     */
    private fun openSub(position: BeiJingResourcesInfo?) {
        val subFragment = FragmentBgListSub()
        if (position != null) {
            ImageContainer.getInstance().setPattenIndex(position.id.toInt() + 1)
        }
        subFragment.setSelectedInfo(position)
        val bgListLinked = ArrayList<BeiJingResourcesInfo>()
        var pos = 0
        bgSetter?.forEachIndexed { index, resourcesInfo ->
            bgListLinked.add(resourcesInfo)
            if (position != null && position.packageName == resourcesInfo.packageName) {
                pos = index
            }
        }
        subFragment.setBgList(bgListLinked, pos, position?.packageName)
        subFragment.configure(showNoneItem, showImageItem, showFolderItem, mode)
        subFragment.setRecentColors(PrefSettings.getRecentColors())
        val selected = selectedTextItem
        if (selected != null) {
            subFragment.setColorInfo(selected.colorInfo)
        }
        photoGridActivity?.showFragment(R.id.fragment_popup2, subFragment, FragmentBgListSub.TAG)
    }

    /**
     * Case-insensitive match on packageName; the last match wins. A null name matches only a
     * resource whose packageName is also null.
     */
    private fun findByPackage(s: String?): BeiJingResourcesInfo? {
        var info: BeiJingResourcesInfo? = null
        bgSetter?.forEachIndexed { index, resourcesInfo ->
            if (s.equals(resourcesInfo.packageName, true)) {
                info = resourcesInfo
            }
        }
        return info
    }

    /**
     * A result with this request code goes to the preview dialog found by tag; the non-null cast
     * requires that dialog to still be attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001) {
            val dialog = childFragmentManager.findFragmentByTag(DetailPreviewDlgFragment.TAG) as DetailPreviewDlgFragment
            dialog.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Counts are saved before the job is cancelled, and the cancel stops every channel loop
     * started by this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        BgCounter.saveCounts()
        job.cancel()
    }

    /**
     * For a premium user the crown is shown when needToShowCrownIcon allows it, otherwise the
     * download icon. For other users the premium icon is shown only when the lock state is 3 and
     * the resource is not free; otherwise the download icon is shown.
     */
    private fun showPremiumIcon(info: BeiJingResourcesInfo?, premiumIcon: ImageView, isFreeResources: Boolean) {
        if (IabUtils.isPremiumUser()) {
            if (BaseResourcesInfo.needToShowCrownIcon(info)) {
                setPremiumIcon(info, premiumIcon)
            } else {
                premiumIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_download_s))
                premiumIcon.visibility = View.VISIBLE
            }
        } else {
            if (info!!.getLockState() == 3 && !isFreeResources) {
                setPremiumIcon(info, premiumIcon)
                return
            }
            premiumIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_download_s))
            premiumIcon.visibility = View.VISIBLE
        }
    }

    private fun setPremiumIcon(info: BeiJingResourcesInfo?, premiumIcon: ImageView) {
        premiumIcon.setImageDrawable(resources.getDrawable(R.drawable.icon_premium))
        premiumIcon.visibility = View.VISIBLE
    }

    /**
     * Requires a PhotoGridActivity host because of the non-null assertion. It swaps out the colour
     * main fragment for a full picker in this fragment's own container, wired to fullColorChannel.
     */
    fun showColorPicker() {
        val photoGridActivity = this.photoGridActivity!!
        if (photoGridActivity.whatNewFragShowFrom) {
            return
        }
        if (photoGridActivity.isFragmentShown(FragmentBgColor.TAG)) {
            photoGridActivity.removeFragment(FragmentBgColor.TAG)
        }
        val colorPicker = FullColorPickerWithActionFragment.newInstance(0)
        colorPicker.setColorChannel(fullColorChannel)
        colorPicker.setShowAction(true)
        childFragmentManager.beginTransaction().replace(R.id.colorPickerContainer, colorPicker).commit()
    }

    interface ItemClickListener {
        fun onClick(view: View, position: Int)
    }

    /**
     * An inner class, so its holders read the fragment's thumbSize, mode, purchaseInfo and
     * bgInfoList directly; selectedPosition -1 means no cell is highlighted.
     */
    private inner class BgListAdapter(context: Context, private val items: ArrayList<BgItem>?) : RecyclerView.Adapter<BgListAdapter.BaseHolder>(), ItemClickListener {
        private var listener: BgItemClickListener? = null
        var selectedPosition = -1
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Unknown view types get a bare empty View, which createHolder still wraps in a
         * ResourceHolder.
         */
        private fun inflateView(viewType: Int, parent: ViewGroup): View {
            return when (viewType) {
                TYPE_NONE,
                TYPE_FOLDER -> inflater.inflate(R.layout.bg_item_icon_text, parent, false)
                TYPE_LOADING -> inflater.inflate(R.layout.loading_wheel_item, parent, false)
                TYPE_FOLDER2 -> inflater.inflate(R.layout.thumbnail_bg_list_item, parent, false)
                TYPE_RESOURCE -> inflater.inflate(R.layout.thumbnail_bg_list_item, parent, false)
                else -> View(this@FragmentBgList.context)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
            return createHolder(parent, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): BaseHolder {
            return when (viewType) {
                TYPE_NONE -> {
                    NoneHolder(inflateView(viewType, parent))
                }
                TYPE_FOLDER -> {
                    PictureHolder(inflateView(viewType, parent))
                }
                TYPE_LOADING -> {
                    LoadingHolder(inflateView(viewType, parent))
                }
                TYPE_FOLDER2 -> {
                    FolderHolder(inflateView(viewType, parent))
                }
                TYPE_RESOURCE -> {
                    ResourceHolder(inflateView(viewType, parent))
                }
                else -> {
                    ResourceHolder(inflateView(viewType, parent))
                }
            }
        }

        /**
         * A null entry is drawn as a none cell.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items?.get(position)
            return item?.type ?: TYPE_NONE
        }

        override fun onBindViewHolder(holder: BaseHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        fun setItemClickListener(listener: BgItemClickListener) {
            this.listener = listener
        }

        /**
         * Clears the old highlight, records the new position, calls the listener, and then redraws
         * the new cell so its selection frame reflects the listener's changes.
         */
        override fun onClick(view: View, position: Int) {
            if (listener != null) {
                if (selectedPosition >= 0) {
                    notifyItemChanged(selectedPosition)
                }
                selectedPosition = position
                listener!!.onItemClick(view, getItem(position))
                if (selectedPosition >= 0) {
                    notifyItemChanged(selectedPosition)
                }
            }
        }

        /**
         * Out-of-range positions, including RecyclerView.NO_POSITION (-1), return null, so
         * onItemClick returns early.
         */
        fun getItem(position: Int): BgItem? {
            if (items != null && !items.isEmpty() && position >= 0 && position < items.size) {
                return items[position]
            }
            return null
        }

        fun bindItem(holder: BaseHolder, position: Int) {
            holder.setClickListener(this)
            holder.bind(position, items!![position], selectedPosition)
        }

        /**
         * The whole item view is the click target and reports adapterPosition at click time, so
         * taps stay correct after items move.
         */
        abstract inner class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            private var clickListener: ItemClickListener? = null

            init {
                itemView.setOnClickListener(this)
            }

            fun setClickListener(listener: ItemClickListener) {
                this.clickListener = listener
            }

            override fun onClick(view: View) {
                if (clickListener != null) {
                    clickListener!!.onClick(view, adapterPosition)
                }
            }

            abstract fun bind(position: Int, item: BgItem, selectedPosition: Int)
        }

        /**
         * In text mode the labels are set only when a TextItem is selected. Otherwise they depend
         * on whether the page currently has no background and the edit mode is not 6.
         */
        private inner class NoneHolder(itemView: View) : BaseHolder(itemView) {
            override fun bind(position: Int, item: BgItem, selectedPosition: Int) {
                var lp: RecyclerView.LayoutParams
                lp = RecyclerView.LayoutParams(thumbSize, thumbSize)
                itemView.layoutParams = lp
                val icon = itemView.findViewById<View>(R.id.bgThumbIcon) as TextView
                val title = itemView.findViewById<View>(R.id.bgThumbTitle) as TextView
                if (mode == MODE_TEXT) {
                    val editView = photoGridActivity!!.photoView
                    val item = editView.selectedItem
                    if (item != null && item is TextItem) {
                        icon.setText(R.string.iconfont_vid_background_off)
                        title.setText(R.string.none_frame_text)
                    }
                } else {
                    val container = ImageContainer.getInstance()
                    if (container.isNoBg() && Resources.currentEditMode != 6) {
                        icon.setText(R.string.iconfont_icon_background)
                        title.setText(R.string.zoom_r)
                    } else {
                        icon.setText(R.string.iconfont_vid_background_off)
                        title.setText(R.string.none_frame_text)
                    }
                }
                icon.tag = -1
                icon.setOnClickListener(this)
            }
        }

        private inner class PictureHolder(itemView: View) : BaseHolder(itemView) {
            override fun bind(position: Int, item: BgItem, selectedPosition: Int) {
                val lp = FrameLayout.LayoutParams(thumbSize, thumbSize)
                itemView.layoutParams = lp
                val icon = itemView.findViewById<View>(R.id.bgThumbIcon) as TextView
                val title = itemView.findViewById<View>(R.id.bgThumbTitle) as TextView
                icon.setText(R.string.iconfont_vid_popmenu_image)
                title.setText(R.string.bgimage)
                icon.tag = -2
                icon.setOnClickListener(this)
            }
        }

        /**
         * The spinner is 60% of the cell height, for example 30dp in a 50dp cell, centred, with
         * 6dp of left padding scaled by screen density.
         */
        private inner class LoadingHolder(itemView: View) : BaseHolder(itemView) {
            override fun bind(position: Int, item: BgItem, selectedPosition: Int) {
                var lp: RecyclerView.LayoutParams
                lp = RecyclerView.LayoutParams(thumbSize, thumbSize)
                itemView.layoutParams = lp
                val progress = itemView.findViewById<View>(R.id.loading_progress) as ProgressBar
                var l = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (thumbSize * 0.6f).toInt())
                l.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                progress.layoutParams = l
                val px = resources.displayMetrics.density * 6
                progress.setPadding(px.toInt(), 0, 0, 0)
            }
        }

        /**
         * Always shows the folder drawable; it is highlighted only when it is the selected cell.
         */
        private inner class FolderHolder(itemView: View) : BaseHolder(itemView) {
            override fun bind(position: Int, item: BgItem, selectedPosition: Int) {
                var lp = FrameLayout.LayoutParams(thumbSize, thumbSize)
                itemView.layoutParams = lp
                val selection = itemView.findViewById<View>(R.id.gridselected)
                if (position == selectedPosition) {
                    selection.visibility = View.VISIBLE
                } else {
                    selection.visibility = View.GONE
                }
                val thumb = itemView.findViewById<View>(R.id.bgthumb) as ImageView
                thumb.setImageResource(R.drawable.folder_s0)
                thumb.tag = -3
                thumb.setOnClickListener(this)
            }
        }

        /**
         * The two built-in packages use bundled drawables; any other resource loads logoUrl
         * through Glide, skipping the memory cache and keeping the fetched data in the disk cache.
         */
        private inner class ResourceHolder(itemView: View) : BaseHolder(itemView) {
            override fun bind(position: Int, item: BgItem, selectedPosition: Int) {
                val info: BeiJingResourcesInfo = item.info!!
                var lp = FrameLayout.LayoutParams(thumbSize, thumbSize)
                itemView.layoutParams = lp
                val thumb = itemView.findViewById<View>(R.id.bgthumb) as ImageView
                thumb.setImageResource(R.drawable.folder_s3)
                val premiumIcon = itemView.findViewById<View>(R.id.bgthumb_state) as ImageView
                val selection = itemView.findViewById<View>(R.id.gridselected)
                if (position == selectedPosition) {
                    selection.visibility = View.VISIBLE
                } else {
                    selection.visibility = View.GONE
                }
                if (bgInfoList == null) {
                    bgInfoList = BeijingResourceManager.getInstance().getDownloadedList()
                }
                val info1 = info
                val glm = when (info1.packageName) {
                    "bg_p1" -> Glide.with(TheApplication.getAppContext()).load(R.drawable.folder_s3)
                    "bg_p2" -> Glide.with(TheApplication.getAppContext()).load(R.drawable.folder_s2)
                    else -> Glide.with(TheApplication.getAppContext()).load(info.logoUrl)
                }
                glm.placeholder(GlideTransform.getPlaceholder())
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .into(thumb)
                thumb.tag = position
                thumb.setOnClickListener(this)
                // A resource counts as owned when its id appears in the downloaded list.
                var isInPurchased = false
                val premiumService = PremiumService.getIns()
                val iabService = premiumService.premiumPayInfo
                if (bgInfoList != null) {
                    for (item1 in bgInfoList!!) {
                        if (TextUtils.equals(item1.id, info.id)) {
                            isInPurchased = true
                        }
                    }
                }
                // Built-in packages never show a badge; owned resources hide it; all others go
                // through showPremiumIcon.
                if (info1.packageName == "bg_p1" || info1.packageName == "bg_p2") {
                    premiumIcon.visibility = View.INVISIBLE
                } else {
                    var isFreeResources = false
                    if (ResourceUtils.isLimitedResource(info)) {
                        isFreeResources = ResourceUtils.isUnlocked(info, purchaseInfo, iabService)
                        // An expired subscription no longer counts as owned.
                        if (!isFreeResources && iabService.isExpired()) {
                            isInPurchased = false
                        }
                    }
                    if (isInPurchased) {
                        premiumIcon.visibility = View.INVISIBLE
                    } else {
                        showPremiumIcon(info, premiumIcon, isFreeResources)
                    }
                }
            }
        }
    }

    /**
     * Adds a 4dp gap to the right of each cell, but only while the list uses this fragment's
     * adapter.
     */
    class ItemSpaceDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val spacing: Int = AsyncRunner.dpToPx(4)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: RecyclerView.State) {
            if (parent.adapter !is BgListAdapter) return
            outRect.set(0, 0, spacing, 0)
        }
    }

    /**
     * TYPE_ constants are the adapter's view types and also BgItem.type values; MODE_ constants
     * are the values of mode.
     */
    companion object {

        @JvmField
        var TAG = "FragmentBgList"

        @JvmField
        val MODE_BG = 0

        @JvmField
        var MODE_TEXT = 1

        private const val TYPE_NONE = 0
        private const val TYPE_FOLDER = 1
        private const val TYPE_LOADING = 2
        private const val TYPE_FOLDER2 = 3
        private const val TYPE_RESOURCE = 4
        private const val TYPE_STORE = 5

        /**
         * Comma-joined ids already reported as shown, kept for the life of the process;
         * clearShownIds lets them be reported again.
         */
        var shownIds = ""

        @JvmStatic
        fun clearShownIds() {
            shownIds = ""
        }
    }
}
