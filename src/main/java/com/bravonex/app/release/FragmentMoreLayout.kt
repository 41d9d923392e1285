/*
 * Shows a grid of layout choices under a trending header and a classic header. A tap becomes a
 * load request to the host, or a download first when a material layout is not yet on the device.
 * Taps reach the fragment through a conflated channel: the adapter writes to it and a coroutine on
 * the main dispatcher reads it. Locked packs and materials open a premium dialog instead.
 * In-flight downloads are tracked in two maps, one keyed by a random token and one by product id,
 * which the download-state observer clears on success or failure. After any successful pick the
 * fragment posts events to a shared event view model and removes itself.
 */
package com.bravonex.app.release

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.common.AppSource
import com.bravonex.app.common.GridInfoRegistry
import com.bravonex.app.common.utils.NetworkUtils
import com.bravonex.app.grids.GridItemType
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.iab.PurchaseInfo
import com.bravonex.app.release.callback.LayoutHost
import com.bravonex.app.release.callback.LayoutListener
import com.bravonex.app.release.model.LayoutItem
import com.bravonex.app.release.model.LayoutItem.HeaderItem
import com.bravonex.app.release.model.LayoutItem.ImageItem
import com.bravonex.app.release.model.LayoutViewModel
import com.bravonex.app.release.model.ViewType
import com.bravonex.app.release.layoutevent.LayoutEventViewModel
import com.bravonex.app.release.layoutevent.event.LayoutEvent
import com.bravonex.app.resources.layout.LayoutResourceManager
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.event.StatsContext
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.StatsState
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.purchase.PurchaseCache
import com.bravonex.baselib.resources.PackGridResourceInfo
import com.bravonex.baselib.resources.ResourceUtils
import com.bravonex.baselib.settings.LayoutIdCache
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The fragment is its own coroutine scope, so both launches below run on the main thread and end
 * when job is cancelled in onDestroy.
 */
class FragmentMoreLayout : Fragment(), LayoutListener, CoroutineScope {
    companion object {
        /**
         * IMAGE_COUNT is read back in onAttach and sizes the layout query and every load event
         * sent from here.
         */
        fun newInstance(session: String, imageCount: Int): FragmentMoreLayout {
            return FragmentMoreLayout().apply {
                arguments = Bundle().apply {
                    putString("DOWNLOAD_SESSION", session)
                    putInt("IMAGE_COUNT", imageCount)
                }
            }
        }
    }

    private var listener: LayoutHost? = null
    private var viewModel: LayoutViewModel? = null
    private var premiumStatus: PurchaseInfo? = null

    private var eventViewModel: LayoutEventViewModel? = null

    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar

    private val job = SupervisorJob()
    /**
     * Main.immediate lets a launch made on the main thread start at once without being posted, so
     * collection begins inside onActivityCreated.
     */
    override val coroutineContext = Dispatchers.Main.immediate + job

    /**
     * Conflated: a tap that arrives before the previous one is taken replaces it, so only the
     * latest pending selection is handled.
     */
    private val layoutChannel = Channel<LayoutItem>(Channel.CONFLATED)

    /**
     * Placeholder so the field is set before initViews. It is replaced in initViews and again in
     * updateLayouts, and every version writes to layoutChannel.
     */
    private var adapter: ImageGridAdapter = ImageGridAdapter(ArrayList(), channel = layoutChannel)

    /**
     * Stays 1 until onAttach reads the argument; Bundle.getInt gives 0 if the key is absent.
     */
    private var imageCount: Int = 1
    /**
     * In-flight downloads keyed by the token given to requestLayout; download events carry that
     * token as their id. While it is non-empty, custom-shape taps are dropped and startDownload
     * refuses new work.
     */
    private val pendingByToken: MutableMap<String, ImageItem> = HashMap()
    /**
     * Same items keyed by product id, so one product cannot be requested twice while a download is
     * running.
     */
    private val pendingByProductId: MutableMap<String, ImageItem> = HashMap()

    private val progressFlags: MutableMap<String, Boolean> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers use the fragment as lifecycle owner. observeDownloadStates needs
        // viewModel, which onAttach sets before onCreate runs.
        observePremiumStatus()
        observeDownloadStates()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            // Activity-scoped, so these view models are the same instances the host activity sees.
            viewModel = ViewModelProviders.of(context).get(LayoutViewModel::class.java)
            eventViewModel = ViewModelProviders.of(context).get(LayoutEventViewModel::class.java)
        }
        if (context is LayoutHost) {
            listener = context
        }
        arguments?.run {
            imageCount = getInt("IMAGE_COUNT")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_more_layout, container, false)
        initViews(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so progressBar and recyclerView from initViews already exist.
        loadLayoutInfo(imageCount)
        // Loops until the channel closes or job is cancelled.
        launch {
            collectLayoutEvents()
        }
    }

    override fun onStart() {
        super.onStart()
        // The host holds a reference to this fragment only between onStart and onStop.
        listener?.setLayoutListener(this)
    }

    override fun onStop() {
        super.onStop()
        listener?.setLayoutListener(null)
    }

    fun initViews(parent: View) {
        val recyclerView = parent.findViewById<RecyclerView>(R.id.layouts).also {
            this.recyclerView = it
        }
        // context!! throws if the fragment is detached; initViews is only called from
        // onCreateView, while attached.
        recyclerView.addItemDecoration(GridSpacingDecoration(context!!))
        recyclerView.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(activity, 4)
        adapter = ImageGridAdapter(ArrayList(), channel = layoutChannel)
        recyclerView.adapter = adapter
        // The lookup reads the adapter field on each call, so it follows the adapter swapped in by
        // updateLayouts.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers span the whole row
                return if (adapter.isHeader(position)) {
                    layoutManager.spanCount
                } else 1
            }
        }
        recyclerView.layoutManager = layoutManager
        // On PhotoGridActivity the render listener is made visible again before the fragment
        // removes itself.
        parent.findViewById<View>(R.id.cancel).setOnClickListener { view ->
            val activity = activity
            if (activity is PhotoGridActivity) {
                val listener = activity.renderListener
                listener?.setVisibility(View.VISIBLE)
            }
            closeFragment()
        }
        progressBar = parent.findViewById(R.id.progress_bar)
    }

    private fun observePremiumStatus() {
        // Keeps the latest purchase info for unlock checks; it stays null until the LiveData
        // delivers a value.
        PurchaseCache.get().observe(this, Observer<PurchaseInfo?> {
            premiumStatus = it
        })
    }

    private fun requestDownload(session: String) {
        // Only posts a LayoutPackageChanged update event with the id; downloads go through
        // startDownload.
        eventViewModel?.postUpdateEvent(LayoutEvent.LayoutPackageChanged(session))
    }

    private fun handleGridItemSelected(item: ImageItem) {
        // A locked pack that is not unlocked opens the purchase dialog with the pack id. Otherwise
        // the layout is loaded by id, announced and the fragment closes. A null gridItemInfo does
        // nothing.
        val premiumPayInfo = PremiumService.getIns().premiumPayInfo
        item.gridItemInfo?.run {
            val packGridResourceInfo = PackGridResourceInfo(GridInfoRegistry.convert(this))
            if (ResourceUtils.isPackLocked(type)
                && !ResourceUtils.isUnlocked(packGridResourceInfo, premiumStatus, premiumPayInfo)
            ) {
                showPurchaseDialog(packGridResourceInfo.id, item)
            } else {
                eventViewModel?.postLoadEvent(
                    LayoutEvent.LoadLocalLayout(
                        id,
                        update = false,
                        imageCount = imageCount,
                        fromTpl = true
                    )
                )
                requestDownload(id)
                closeFragment()
            }
        }
    }

    private fun handleMaterialSelected(item: ImageItem) {
        val premiumPayInfo = PremiumService.getIns().premiumPayInfo
        item.materialLayoutInfo?.run {
            // A locked material that is not unlocked opens the dialog with its id prefixed "diy_".
            // Otherwise a layout id already known to the resource manager is loaded at once, and
            // an unknown one is downloaded.
            if (ResourceUtils.isMaterialLocked(this)
                && !ResourceUtils.isUnlocked(
                    this,
                    premiumStatus,
                    premiumPayInfo
                )
            ) {
                showPurchaseDialog("diy_$id", item)
            } else {
                val layoutId = getLayoutId()
                if (LayoutResourceManager.getOrCreateInstance().containsLayoutId(layoutId)) {
                    eventViewModel?.postLoadEvent(
                        LayoutEvent.LoadCustomLayout(
                            this,
                            imageCount,
                            true
                        )
                    )
                    requestDownload(product_id.orEmpty())
                    closeFragment()
                } else {
                    startDownload(item)
                }
            }
        }
    }

    private suspend fun collectLayoutEvents() {
        // Header items are ignored; only ImageItem taps are dispatched by type.
        for (event in layoutChannel) {
            if (event is ImageItem) {
                if (event.type == GridItemType.PACK_CUSTOM_SHAPE.value) {
                    // Custom-shape taps are dropped while any download is pending.
                    if (pendingByToken.size == 0) {
                        handleMaterialSelected(event)
                    }
                } else if (event.type == GridItemType.PACK_SHAPE.value) {
                    handleGridItemSelected(event)
                } else {
                    // Every other type loads directly, with no lock check.
                    event.gridItemInfo?.run {
                        eventViewModel?.postLoadEvent(
                            LayoutEvent.LoadLocalLayout(
                                id,
                                update = false,
                                imageCount = imageCount,
                                fromTpl = true
                            )
                        )
                        requestDownload(id)
                        closeFragment()
                    }
                }
            }
        }
    }

    private fun showErrorDialog(error: Int) {
        val context = context
        // The dialog is only shown while the host activity is alive and not finishing.
        if (context != null && context is Activity && !context.isFinishing) {
            // 122: no internet connection
            AlertDialog.Builder(context)
                .setMessage(
                    if (error == 122) R.string.intl_pg_error_no_internet else R.string.resultpage_server_error
                )
                .setPositiveButton(R.string.intl_pg_ok, DialogInterface.OnClickListener { dialog, which -> })
                .show()
        }
    }

    private fun startDownload(selected: ImageItem?) {
        // The network check comes before the null check, so offline taps show the dialog even for
        // a null selection.
        if (!NetworkUtils.isConnected(TheApplication.getAppContext())) {
            showErrorDialog(122)
            return
        }
        if (selected == null) {
            return
        }
        selected.materialLayoutInfo?.run {
            val token = UUID.randomUUID().toString()
            val premiumPayInfo = PremiumService.getIns().premiumPayInfo
            var allowDl = true
            // A locked material needs premium pay info that is both paid and active; otherwise the
            // method returns without feedback.
            if (ResourceUtils.isMaterialLocked(this)) {
                allowDl =
                    premiumPayInfo.isPaid() && premiumPayInfo.isActive()
            }

            // Allowed only when no token is pending and the product is not already pending. For
            // example, if "p1" is in flight, a second tap on it returns here.
            var allowed = pendingByToken.size == 0
            if (allowed) {
                allowed = !pendingByProductId.containsKey(product_id)
            }

            if (!allowDl || !allowed) {
                return
            }

            // Both maps are filled before requestLayout, so the first event for this token finds
            // the item.
            pendingByToken[token] = selected
            pendingByProductId[product_id.orEmpty()] = selected
            viewModel?.requestLayout(
                materialType,
                PremiumService.getIns().purchase,
                this,
                archivesUrl,
                token
            )
        }
    }

    private fun observeDownloadStates() {
        // Events are matched to items by token. An unknown id leaves downloading null, but the
        // adapter still refreshes.
        viewModel?.getUpdateEvents()?.observe(this, Observer {
            it ?: return@Observer

            val downloading = pendingByToken[it.id]

            // Success clears both map entries, loads the custom layout, announces it and closes
            // the fragment.
            if (it is LayoutViewModel.DownloadEvent.Success) {
                pendingByToken.remove(it.id)
                Logger.log("download ${it.id} success")
                downloading?.run {
                    materialLayoutInfo?.run {
                        pendingByProductId.remove(product_id)
                        eventViewModel?.postLoadEvent(
                            LayoutEvent.LoadCustomLayout(
                                this,
                                imageCount,
                                fromTpl = true
                            )
                        )
                        requestDownload(product_id.orEmpty())
                        closeFragment()
                    }
                    this.isLoading = false
                }
            } else if (it is LayoutViewModel.DownloadEvent.Failure) {
                // Failure clears the entries and shows an error dialog built from the event's
                // code; 122 gives the no-internet text.
                pendingByToken.remove(it.id)
                downloading?.run {
                    isLoading = false
                    materialLayoutInfo?.run {
                        pendingByProductId.remove(product_id)
                    }
                    showErrorDialog(it.error)
                }
                Logger.log("download ${it.id} fail, ${it.error}")
            } else if (it is LayoutViewModel.DownloadEvent.Loading) {
                // Loading and progress update the item in place; the full refresh below redraws
                // it.
                downloading?.isLoading = true
                Logger.log("download ${it.id} loading")
            } else if (it is LayoutViewModel.DownloadEvent.Progress) {
                downloading?.run {
                    isLoading = true
                    progress = it.progress
                }
                Logger.log("download ${it.id} progress ${it.progress}")
            }
            // Every event, matched or not, triggers a full refresh.
            adapter.notifyDataSetChanged()
        })
    }

    private fun showPurchaseDialog(itemId: String, item: ImageItem) {
        // Without a fragment manager neither the dialog nor the analytics reports happen.
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            PremiumDialogHelper.showPremiumDialog(
                48.toByte(),
                7.toByte(),
                itemId,
                object : PremiumDialogHelper.PremiumCallback {
                    override fun onCancel() {
                    }

                    // On accept, a layout id is saved only for items whose gridItemInfo is custom.
                    override fun onAccept() {
                        val info = item.gridItemInfo
                        if (info != null && info.isCustom()) {
                            LayoutIdCache.saveLayoutId(
                                info.getCategory(),
                                info.getId()
                            )
                        }
                    }

                    // On error the selection is retried by type. This re-runs the unlock check and
                    // can reopen the dialog.
                    override fun onError() {
                        val type = item.type
                        if (type == GridItemType.PACK_CUSTOM_SHAPE.value) {
                            handleMaterialSelected(item)
                        } else if (type == GridItemType.PACK_SHAPE.value) {
                            handleGridItemSelected(item)
                        }
                    }
                },
                false,
                fragmentManager
            )
            // Three reports send the same byte codes and item id; each takes its context from a
            // different source.
            GridPremiumPlanEvent.report(
                11.toByte(), 48.toByte(), itemId, 7.toByte(), AppSource.get()
            )
            PremiumPlanEvent.sendWithKeyFeature(
                11.toByte(),
                48.toByte(),
                itemId,
                7.toByte(),
                StatsContext.currentFunction
            )
            VidoPremiumPlanEvent.report(
                11.toByte(),
                48.toByte(),
                itemId,
                7.toByte(),
                StatsState.getCurrentFeature()
            )
        }
    }

    private fun loadLayoutInfo(count: Int) {
        progressBar.visibility = View.VISIBLE
        launch {
            // True only outside video grid mode and when launchMode is 20, 0 or 5; for example,
            // launchMode 5 outside video mode gives true.
            val isSquare = (!ImageContainer.getInstance().isVideoGridMode()
                    && (AppState.launchMode == 20
                    || AppState.launchMode == 0
                    || AppState.launchMode == 5)
                    )
            // await suspends on the main thread without blocking it. A null viewModel or a
            // non-success result leaves the list unchanged, but the progress bar is still hidden.
            val p = viewModel?.loadLayout(
                count,
                isSquare = isSquare
            )?.await()
            if (p is LayoutViewModel.LoadResult.Success) {
                updateLayouts(p.layouts)
            }
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Builds a flat list: a trending header with at most four trending items, then a classic
     * header with all classic items. With 6 trending and 10 classic items that makes 1+4+1+10 = 16
     * entries.
     */
    private fun updateLayouts(layouts: Pair<ArrayList<ImageItem>?, ArrayList<ImageItem>?>?) {
        val list = ArrayList<LayoutItem>()
        if (null != layouts) {
            val trending = layouts.first
            if (trending != null && trending.size > 0) {
                val header = context?.resources?.getString(R.string.layout_trending) ?: ""
                list.add(HeaderItem(header))
                var len = 0
                for (item in trending) {
                    item.viewType = ViewType.TRENDING
                    // The fifth item gets its viewType set before the break, but it is not added.
                    if (len >= 4) {
                        break
                    }
                    list.add(item)
                    len++
                }
            }
        }
        // The classic header is always added, so a null or empty result still shows one header.
        val header = context?.resources?.getString(R.string.layout_classic) ?: ""
        list.add(HeaderItem(header))
        layouts?.second?.forEach {
            it.viewType = ViewType.CLASSIC
            list.add(it)
        }
        // A new adapter replaces the old one rather than being updated; the span lookup and
        // decoration read the current adapter.
        adapter = ImageGridAdapter(list, channel = layoutChannel)
        recyclerView.adapter = adapter
    }

    override fun onDestroy() {
        Logger.e("onDestroy")
        super.onDestroy()
        // Cancelling job ends the event loop and any unfinished layout load.
        job.cancel()
    }

    private fun closeFragment() {
        val activity = activity
        if (activity != null) {
            // A finishing activity is skipped; no transaction is started then.
            if (activity.isFinishing) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            fragmentManager.beginTransaction()
                .remove(this)
                .commit()
        }
    }

    override fun onBackPressed(): Boolean {
        // Returning true tells the host the press was consumed.
        closeFragment()
        return true
    }

    /**
     * Adds a 10px bottom gap under header rows and none under items. Any adapter other than
     * ImageGridAdapter is left untouched.
     */
    class GridSpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            recyclerView: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = recyclerView.getChildAdapterPosition(view)
            val adapter = recyclerView.adapter
            if (adapter !is ImageGridAdapter) {
                return
            }

            if (adapter.isHeader(position)) {
                outRect.set(0, 0, 0, 10)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
