/*
 * Shows a panel of text templates in a RecyclerView and turns a tapped entry into text items on
 * the PhotoGridActivity canvas. Two tabs fill a two-column grid from hard-coded
 * TextTemplatePackage lists, whose thumbnails and JSON layouts live in the app assets. A third tab
 * lists saved text history, but setupViews hides it. Template taps check the font cache in
 * TemplateItemViewHolder's companion, download missing fonts with Fuel and add the template's
 * items once its last font arrives. History taps go through addTextChannel to a coroutine loop in
 * the fragment, which may download a font and then builds one TextItem. The companion object keeps
 * the scroll offset and the shown and applied template ids across fragment instances.
 */
package com.bravonex.app.release

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bravonex.app.R
import com.bravonex.app.common.AppSource
import com.bravonex.app.common.ui.DIMENSION
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.release.font.FontListViewModel
import com.bravonex.app.release.gridtemplate.repo.TemplateBase
import com.bravonex.app.release.gridtemplate.repo.TextFontData
import com.bravonex.app.release.gridtemplate.repo.TextTemplateBuilder
import com.bravonex.app.release.gridtemplate.repo.TextTemplatePackage
import com.bravonex.app.release.attrib.ItemAttrib
import com.bravonex.app.release.layout.LayoutItem
import com.bravonex.app.release.text.TextHistoryRepository
import com.bravonex.app.release.text.TextItemView
import com.bravonex.app.release.text.TextLayoutConfig
import com.bravonex.app.resources.font.FontResourceInfo
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.event.StatsContext
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.grid.GridTextDetail
import com.bravonex.baselib.analytics.grid.GridText
import com.bravonex.baselib.analytics.vido.StatsState
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.resources.ResourceUtils
import com.bravonex.baselib.storage.StorageUtils
import com.bravonex.baselib.view.IconFontTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.bravonex.app.release.gridtemplate.repo.TemplateInfo2
import com.bravonex.baselib.config.Logger
import java.net.SocketTimeoutException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/**
 * Runs its coroutines in a MainScope made per instance and cancelled in onDestroy, so the click
 * loop, the font-list query and the history load all stop with the fragment and stay on the main
 * thread unless they switch dispatcher.
 */
class FragmentTextTemplate : CommonBaseFragment(), CoroutineScope {
    /**
     * View types returned by TemplateAdapter.getItemViewType: 0 picks the history row layout and 1
     * the grid template layout.
     */
    val recentViewType = 0
    val templateViewType = 1
    /**
     * Keys into tabViews; highlightTab colours the view stored under the matching key.
     */
    val recentTabId = 1
    val templateTabId = 2
    val stampTabId = 3

    private var groupAdapter: TemplateAdapter? = null
    private var rootView: View? = null

    private var isFromTextEdit: Boolean = false
    private var isJumpToRecent: Boolean = false

    private val scope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Rendezvous channel with no buffer: a history row's trySend succeeds only while monitorClick
     * is suspended waiting for the next element, so taps that arrive while addTextWithAttrib is
     * still running, for example during a font download, are dropped rather than queued.
     */
    private val addTextChannel: Channel<TemplateInfo2> = Channel()

    private val tabViews = HashMap<Int, TextView>()


    private var viewModel: FontListViewModel? = null

    /**
     * Filled by loadPremiumFontList; it keeps its earlier value when the query throws.
     */
    private var fontList: List<FontResourceInfo>? = ArrayList()

    /**
     * Counted down by loadPremiumFontList whether the query succeeds or fails; loadTextHistory
     * waits on it so history rows resolve their fonts after the font list query has finished.
     */
    private val premiumFontLoadLatch = CountDownLatch(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so viewModel is already set here. Creating the adapter
        // also resets TemplateItemViewHolder's shared loading list and download count.
        groupAdapter = TemplateAdapter(addTextChannel, viewModel)
        isFromTextEdit = arguments?.getBoolean(ARG_FROM_TEXT_EDIT, false) ?: false
        isJumpToRecent = arguments?.getBoolean(ARG_JUMP_TO_RECENT, false) ?: false
        // Starts the only consumer of addTextChannel, once per fragment instance; it lives until
        // scope is cancelled in onDestroy.
        monitorClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(this).get(FontListViewModel::class.java)
    }

    override fun onDestroy() {
        // Cancelling the scope ends the monitorClick loop and any pending font query, history load
        // or history font download still suspended.
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // shownTextIds lives in the companion object, so clearing it on every view creation lets
        // each template report its display event again for the new view.
        shownTextIds.clear()
        GridTextDetail.reportDisplay(3, "0")
        rootView = inflater.inflate(R.layout.fragment_text_template, container, false)
        setupViews()
        // Runs on every view creation. Each call starts a new query and counts the latch down
        // again, which has no further effect once the latch has reached zero.
        loadPremiumFontList()
        return rootView
    }

    private fun loadPremiumFontList() {
        launch {
            try {
                // Any exception, including one from a detached context, is swallowed, and the
                // latch below is still released.
                fontList = viewModel?.queryFontListCo(context!!, "fontlist")
            } catch (e: Exception) {
            }
            // Released even on failure so that waiting loaders do not block
            premiumFontLoadLatch.countDown()
        }
    }

    /**
     * Wires the tab clicks, the scroll tracking and the adapter, then opens on the first template
     * tab. The second half shows or hides the cancel button depending on ARG_FROM_TEXT_EDIT.
     */
    fun setupViews() {

        rootView?.let { root ->
            root.findViewById<TextView>(R.id.tabTemplate)?.setOnClickListener{
                highlightTab(templateTabId)
                updateTemplateGrid()
            }
            root.findViewById<TextView>(R.id.tabStamp)?.setOnClickListener{
                highlightTab(stampTabId)
                // Only the layout manager and the adapter's items change; the same adapter
                // instance serves every tab.
                root.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.layoutManager = GridLayoutManager(activity,2)
                groupAdapter?.setItems(buildSecondaryTemplates())
                groupAdapter?.notifyDataSetChanged()
            }
            root.findViewById<TextView>(R.id.tabRecentText)?.setOnClickListener{
                highlightTab(recentTabId)
                // The tab colour changes at once, but the list changes only when the asynchronous
                // history load finishes.
                loadTextHistory()
                GridText(3, 13).reportAsync()
            }



            // Track the scroll offset so it can be restored after the first layout
            val recycler = root.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)
            // Adds each vertical scroll delta to the companion's lastScrollOffset, so the value
            // outlives this fragment instance and its view.
            recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    setScrollOffset(getScrollOffset() + dy)
                }
            })

            // One-shot listener: it removes itself on the first layout pass, then scrolls the list
            // by the stored offset.
            recycler?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootView?.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.viewTreeObserver?.removeOnGlobalLayoutListener(
                        this
                    )

                    val scrollDistance = getScrollOffset()

                    // Reset before scrolling because scrollBy fires onScrolled, which adds the
                    // distance back. Example: with 480 stored, the offset becomes 0, scrollBy(0,
                    // 480) reports dy 480, and the stored value ends at 480 instead of 960.
                    setScrollOffset(0)

                    rootView?.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.let{
                        it.scrollBy(0, scrollDistance)
                    }
                }
            })

            root.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)
                ?.adapter = groupAdapter
            tabViews[templateTabId] = root.findViewById<TextView>(R.id.tabTemplate)
            tabViews[stampTabId] = root.findViewById<TextView>(R.id.tabStamp)
            tabViews[recentTabId] = root.findViewById<TextView>(R.id.tabRecentText)
            // The history tab is registered in tabViews but hidden, so only the two template tabs
            // can be tapped here.
            root.findViewById<TextView>(R.id.tabRecentText)!!.visibility =
                View.GONE
            highlightTab(templateTabId)
            // updateTemplateGrid resets the stored offset to 0; saving it first and restoring it
            // afterwards keeps the value for the layout listener above to scroll back to.
            val savedOffset = getScrollOffset()
            updateTemplateGrid()
            setScrollOffset(savedOffset)
        }

        // Opened from the text editor, the cancel button closes any inner template fragment,
        // cancels the editor's template loading and sends it back to its colour page. Otherwise
        // the button is hidden, and any editor found by tag is switched to its colour page right
        // away.
        if (isFromTextEdit) {
            val cancelBtn = rootView?.findViewById<IconFontTextView>(R.id.cancelBtn)
            if (cancelBtn != null) {
                cancelBtn.visibility = View.VISIBLE
                cancelBtn.setOnClickListener {
                    // Called for its side effect: isInnerTemplateShown removes the fragment tagged
                    // INNER_TEXT_TEMPLATE_TAG when one exists, and the boolean is ignored.
                    isInnerTemplateShown()
                    val act = context
                    if (act is PhotoGridActivity) {
                        (act.supportFragmentManager.findFragmentByTag(
                            FragmentTextEditNew.tagName
                        ) as? FragmentTextEditNew)?.let {
                            it.cancelTemplateLoading()
                            it.launchColorPage(true)
                        }
                    }
                }
            }
        } else {
            rootView?.findViewById<IconFontTextView>(R.id.cancelBtn)?.let{
                it.visibility = View.GONE
            }
            val activity = context
            if (activity is PhotoGridActivity) {
                (activity.supportFragmentManager
                    .findFragmentByTag(FragmentTextEditNew.tagName) as? FragmentTextEditNew)?.launchColorPage(
                    true
                )
            }
        }
    }

    /**
     * Shows the first template set in a two-column grid and jumps to the top, resetting the stored
     * offset together with the list position so the two match.
     */
    private fun updateTemplateGrid(){

        rootView?.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.layoutManager = GridLayoutManager(activity,2)
        groupAdapter?.setItems(buildPrimaryTemplates())
        groupAdapter?.notifyDataSetChanged()

        setScrollOffset(0)
        view?.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.scrollToPosition(0)
    }

    /**
     * Waits on the IO dispatcher for the font list for at most 10 seconds. The timeout result is
     * ignored and loading goes ahead. It then loads history and gives each entry a path to its
     * downloaded font file.
     */
    private fun loadTextHistory() {
        launch {
            val latch = async(Dispatchers.IO) {
                premiumFontLoadLatch.await(10, TimeUnit.SECONDS)
            }
            latch.await()
            val items = TextHistoryRepository.loadHistory()
            items?.forEach {
                val fontResourceInfo = viewModel?.findFontResource(it.attrib.getFontName() ?: "")
                // Entries whose font resolves get "<root>/.Fonts/<fileName>", the path
                // FontDownloader writes to and addTextWithAttrib checks. The others get an empty
                // path, which addTextWithAttrib rebuilds if the font resolves by then.
                it.fontDownloadpath = if (!AsyncRunner.isInvalid(fontResourceInfo)) {
                    "${StorageUtils.getRootPath()}$DOWNLOAD_FONT_PATH/${fontResourceInfo!!.fileName}"
                } else {
                    ""
                }
            }
            // History uses a single-column list, unlike the two-column template grid.
            rootView?.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.layoutManager =
                LinearLayoutManager(activity)
            // A null history result leaves the adapter with a null list, which getItemCount
            // reports as zero rows.
            groupAdapter?.setItems(items)
            groupAdapter?.notifyDataSetChanged()

            setScrollOffset(0)
            rootView?.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.scrollToPosition(0)
        }
    }

    /**
     * Colours the selected tab aqua and every other registered tab white; an id missing from
     * tabViews leaves all tabs white.
     */
    private fun highlightTab(id: Int) {
        this.tabViews.forEach {
            if (id == it.key) {
                it.value.setTextColor(resources.getColor(R.color.pg_aqua_300))
            } else {
                it.value.setTextColor(resources.getColor(R.color.pg_white))
            }
        }
    }

    /**
     * Takes one entry at a time; because addTextWithAttrib suspends, the next entry is received
     * only after the previous one has been added or rejected.
     */
    private fun monitorClick() {
        launch {
            for (template in addTextChannel) {
                addTextWithAttrib(template)
            }
        }
    }
    /**
     * Turns a history entry into one TextItem on the canvas. It checks premium fonts, resolves and
     * if needed downloads the font file, enforces the item limit, then copies position,
     * attributes, typeface and stroke onto the new item.
     */
    private suspend fun addTextWithAttrib(template: TemplateInfo2) {
        // Creates the shared loading list when an adapter reset has left it null, since
        // checkFontsAndApply and the download callbacks read it.
        if (TemplateItemViewHolder.getLoadingFonts() == null) {
            TemplateItemViewHolder.setLoadingFonts(ArrayList())
        }
        // Without a network only a toast is shown and the method carries on; the download step
        // below is skipped because it also requires a network.
        if (!DialogUtils.isNetworkAvailable()) {
            ToastUtils.show(
                context, context?.getString(R.string.base_network_unavailable)
            )
        }

        val fontResourceInfo = viewModel?.findFontResource(template.attrib.getFontName() ?: "")
        var fontPath = template.fontDownloadpath

        // A resolved font whose resource type is not 0 is refused for non-premium users before
        // anything is changed or downloaded.
        if(!AsyncRunner.isInvalid(fontResourceInfo)){
            if(fontResourceInfo!!.type!=0 && !IabUtils.isPremiumUser()){
                ToastUtils.show(context, context?.getString(R.string.text_history_toast))
                return
            }
            // Entries from loadTextHistory usually carry a path already; an empty one is rebuilt
            // here and written back to the entry.
            if (fontPath.isNullOrEmpty()) {
                fontPath = "${StorageUtils.getRootPath()}$DOWNLOAD_FONT_PATH/${fontResourceInfo.fileName}"
                template.fontDownloadpath = fontPath
            }
        }

        if (!IabUtils.isPremiumUser()) {
            val styleInfo = template.attrib.getStyleId()!!
            if (ResourceUtils.isPremiumStyle(styleInfo) && template.attrib?.getStyleName()?.isNotEmpty() == true) {
                ToastUtils.show(context, context?.getString(R.string.text_history_toast))
            }
        }

        // Downloads only when the font resolved, its file is absent and a network exists. The
        // progress overlay stays up until the Deferred completes, whatever result code it carries.
        if (fontResourceInfo != null && !File(fontPath!!).exists() && DialogUtils.isNetworkAvailable()) {
            rootView?.findViewById<RelativeLayout>(R.id.fontDownloadProgress)?.visibility = View.VISIBLE
            val result = downloadFont(fontResourceInfo)
            result.await()
            rootView?.findViewById<RelativeLayout>(R.id.fontDownloadProgress)?.visibility = View.GONE
        }

        // The activity may be gone after the suspending download, so it is checked before any of
        // its views are touched.
        if (AsyncRunner.isInvalid(activity)) {
            return
        }
        if (activity is PhotoGridActivity) {
            val activity = activity as PhotoGridActivity
            if (activity.photoView != null) {
                // With LIMITATION_TEXT_ITEM text items already on the canvas, a toast is shown and
                // nothing is added.
                if (activity.photoView.getTextItemSize() >= LIMITATION_TEXT_ITEM) {
                    ToastUtils.show(
                        activity, activity.getString(R.string.exceed_copy_limit)
                    )
                    return
                }
            }
            val newItem = TextItem(context, template.text)
            // The canvas size comes from the photo view's layout params, and the item is placed
            // against that size.
            newItem.setCanvasWidth((activity.photoView as View).layoutParams.width)
            newItem.setCanvasHeight((activity.photoView as View).layoutParams.height)

            // Position, bounds and matrix are set up before originalRect is captured, so the rect
            // records the initial placement.
            newItem.initPosition(newItem.getCanvasWidth(), newItem.getCanvasHeight())
            newItem.refreshBounds()
            newItem.refreshMatrix()
            newItem.originalRect = newItem.getCurrentRect()

            // Replaces the attrib's change listener with one that does nothing before the attrib
            // is applied to the new item.
            template.attrib?.setOnChangeListener { }
            template.attrib?.let {
                val context = newItem.getItemContext()!!
                newItem.applyAttrib(context, it, true, false, true)
                if (fontResourceInfo != null) {
                    val fontManager = TextTypefaceUtils.getInstance(activity)
                    // Only a non-null typeface is set; otherwise the item keeps whatever typeface
                    // it already had after applyAttrib.
                    val typeface = fontManager.getTypeface(File(fontPath!!))
                    if (typeface != null) {
                        newItem.setTypeface(typeface, it.getFontName())
                    }
                }
                if (it.hasStroke()) {
                    newItem.setStrokeEnabled(it.hasStroke())
                    val context = newItem.getItemContext()!!
                    // The stroke width is scaled by screen density: a stored width of 2 on a
                    // density-3 screen gives 6 px. Bounds, matrix and originalRect are then
                    // recomputed so they reflect the item after the stroke is set.
                    newItem.strokeWidth = DIMENSION.getDensity(context) * it.getStrokeWidth()
                    newItem.strokeOffset = 0f
                    newItem.refreshBounds()
                    newItem.refreshMatrix()
                    newItem.originalRect = newItem.getCurrentRect()
                }

                newItem.setLayoutMode(TextLayoutConfig.getDefaultMode())
                newItem.applyStyle()
            }
            // After the item is added and drawn, the activity is marked unsaved and its edited
            // state is refreshed.
            newItem.markAdded()
            activity.photoView.addItem(newItem)
            activity.photoView.bringItemToFront(newItem)
            activity.photoView.invalidate()

            activity.setSaved(false)
            activity.updateEditedState()
        }
    }

    /**
     * Bridges Fuel's callback into coroutines: suspendCoroutine suspends until FontDownloader
     * resumes it with 0, 1 or 2, and async in the caller's context wraps this in a Deferred. The
     * caller only awaits it and never reads the code.
     */
    private suspend fun downloadFont(fontResourceInfo: FontResourceInfo?) : Deferred<Int> {
        val callerContext = kotlin.coroutines.coroutineContext
        return CoroutineScope(callerContext).async {
            kotlin.coroutines.suspendCoroutine<Int> { cont -> FontDownloader(fontResourceInfo!!).invoke(callerContext, cont) }
        }
    }

    private inner class TemplateAdapter(
        private val channel: Channel<TemplateInfo2>,
        fontViewModel: FontListViewModel?
    ) :
        RecyclerView
        .Adapter<RecyclerView.ViewHolder>() {


        // Creating an adapter resets the companion-level loading list and download counter shared
        // by every TemplateItemViewHolder.
        init {
            TemplateItemViewHolder.setLoadingFonts(null)
            TemplateItemViewHolder.setDownloadCount(0)
        }

        private var items: List<TemplateBase>? = ArrayList()

        fun setItems(items: List<TemplateBase>?) {
            this.items = items
        }

        // TextTemplatePackage entries use the grid layout and TemplateInfo2 entries the history
        // row. Anything else, including a null entry, also uses the grid layout.
        override fun getItemViewType(position: Int): Int {
            return when (items?.get(position)) {
                is TextTemplatePackage -> templateViewType
                is TemplateInfo2 -> recentViewType
                else -> templateViewType
            }
        }


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
            // Any view type other than recentViewType gets the grid item layout and holder.
            if (viewType == recentViewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.text_recent_item, parent, false)
                return RecentTextViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.text_template_item, parent, false)
                return TemplateItemViewHolder(view)
            }
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            bindHolder(holder as TemplateViewHolder, position)
        }

        // Dispatches on the same type check as getItemViewType; a null entry returns without
        // binding.
        fun bindHolder(holder: TemplateViewHolder, position: Int) {
            if (getItemViewType(position) == templateViewType) {
                val template = items?.get(position) ?: return
                (holder as TemplateItemViewHolder).bindTemplate(template as TextTemplatePackage)
            }
            else if(getItemViewType(position) == recentViewType){
                val template = items?.get(position) ?: return
                (holder as RecentTextViewHolder).bind(template as TemplateInfo2, channel)
            }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
    }

    open class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Shows one saved text as a preview and sends a copy to addTextChannel when tapped.
     */
    class RecentTextViewHolder(itemView: View) : TemplateViewHolder(itemView) {
        private var textItemView: TextItemView = itemView.findViewById(R.id.textItemView)
        private var textLabel:TextView = itemView.findViewById(R.id.text)

        fun bind(textItemVal: TemplateInfo2, addTextChannel: Channel<TemplateInfo2>) {
            textLabel.visibility = View.GONE
            // The entry sent on click is a separate TemplateInfo2 with a deep-copied attrib, so
            // changes made while adding it to the canvas do not reach the preview. The preview
            // also gets a fresh deep copy. Every tap on this binding sends the same copy.
            var textItem2 = TemplateInfo2()
            textItem2.templateId = textItemVal.templateId
            textItem2.text = textItemVal.text
            textItem2.fontDownloadpath = textItemVal.fontDownloadpath
            textItem2.thumbnail = textItemVal.thumbnail
            textItem2.attrib = textItemVal.attrib.deepCopy(LayoutItem::class.java)
            textItemVal.attrib = textItemVal.attrib.deepCopy(LayoutItem::class.java)
            textItemView.setTemplate(textItemVal)
            itemView.setOnClickListener {
                addTextChannel.trySend(textItem2)
            }
        }
    }

    class TemplateItemViewHolder(itemView: View) : TemplateViewHolder(itemView) {
        companion object{
            /**
             * Companion state shared by every grid holder. availableFonts caches installed font
             * names, loadingFonts lists fonts being downloaded and downloadCount counts downloads
             * in flight. They are changed from click handlers and from callbacks posted to the
             * main thread.
             */
            private var availableFonts: MutableList<String>? = null
            private var loadingFonts: MutableList<String>? = null
            private var downloadCount: Int = 0

            fun getLoadingFonts(): List<String>? {
                return loadingFonts
            }

            fun getDownloadCount(): Int {
                return downloadCount
            }

            fun setAvailableFonts(list: MutableList<String>?){
                availableFonts = list
            }

            fun setLoadingFonts(list: MutableList<String>?){
                loadingFonts = list
            }

            fun setDownloadCount(count: Int){
                downloadCount = count
            }

            fun removeLoadingFont(name: String) {
                loadingFonts?.remove(name)
            }
        }

        /**
         * Binds the thumbnail, the premium badge and the click handling, and reports display
         * events once per template id until shownTextIds is cleared.
         */
        fun bindTemplate(item: TextTemplatePackage) {
            // Filled once from the installed fonts; after a successful download
            // FontDownloadCallback replaces it with a fresh list.
            if (availableFonts == null) {
                availableFonts = TextTypefaceUtils.getInstance(itemView.context).getFontNames()
            }

            val thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)
            if (thumbnail != null) {
                Glide.with(itemView.context).load(Uri.parse(item.thumbnailUrl())).into(thumbnail)
            }

            if (item.isPremium()) {
                itemView.findViewById<View>(R.id.premium_icon)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.premium_icon)?.visibility = View.GONE
            }
            itemView.setOnClickListener {
                val act = itemView.context
                // A visible progress bar means this holder's fonts are still downloading, so the
                // tap is ignored apart from the click report at the end.
                if (it.findViewById<View>(R.id.progress_bar)?.visibility != View.VISIBLE && act is PhotoGridActivity) {
                    if (act.photoView != null) {
                        if (act.photoView.getTextItemSize() >= LIMITATION_TEXT_ITEM) {
                            ToastUtils.show(
                                act, act.getString(R.string.exceed_copy_limit)
                            )
                            GridTextDetail.reportClick(3, item.id())
                            return@setOnClickListener
                        }
                    }
                    // Premium templates for non-premium users go through the premium dialog;
                    // accepting applies the template the same way a free tap does.
                    if (item.isPremium() && !IabUtils.isPremiumUser()) {
                        act.showPremiumDialog(
                            53,6,ITEM_PREFIX + item.id(),object : PremiumDialogHelper.PremiumCallback {
                                override fun onAccept() {
                                    checkFontsAndApply(
                                        act, item
                                    )
                                }
                                override fun onCancel() {}
                            })

                        GridPremiumPlanEvent.report(
                            11, 53,
                            ITEM_PREFIX + item.id(), 6, AppSource.getCurrent()
                        )
                        PremiumPlanEvent.sendWithKeyFeature(
                            11, 53,
                            ITEM_PREFIX + item.id(), 6, StatsContext.currentFunction
                        )
                        VidoPremiumPlanEvent.report(
                            11, 53,
                            ITEM_PREFIX + item.id(), 6, StatsState.getCurrentMode()
                        )
                    } else {
                        checkFontsAndApply(act, item)
                    }
                }
                // Reached by every tap except one that hits the item limit, which reports its own
                // click and returns before this line.
                GridTextDetail.reportClick(3, item.id())
            }

            // Rebinding while scrolling does not report a template twice, because its id stays in
            // shownTextIds until the next onCreateView.
            if(!shownTextIds.contains(item.id()))
            {
                GridTextDetail.reportDisplay(3, item.id())
                shownTextIds.add(item.id())

                GridPremiumPlanEvent.report(
                    1, 53,
                    ITEM_PREFIX + item.id(), 6, AppSource.getCurrent()
                )
                PremiumPlanEvent.sendWithKeyFeature(
                    1, 53,
                    ITEM_PREFIX + item.id(), 6, StatsContext.currentFunction
                )
                VidoPremiumPlanEvent.report(
                    1, 53,
                    ITEM_PREFIX + item.id(), 6, StatsState.getCurrentMode()
                )
            }
        }

        /**
         * Starts a download for each font missing from availableFonts and not already loading, and
         * shows the progress bar. When no font is missing, the template is applied at once.
         * Example: for template "21" with three fonts of which one is missing, one download starts
         * and its callback applies the template later.
         */
        private fun checkFontsAndApply(
            act: Context,
            item: TextTemplatePackage
        ) {
            // Created here when the adapter reset has left it null.
            if (loadingFonts == null) {
                loadingFonts = ArrayList()
            }
            // Without a network, a dialog is shown and nothing is applied, even when every font is
            // already present.
            if (!DialogUtils.isNetworkAvailable()) {
                DialogUtils.showNetworkErrorDialog(act)
                return
            }

            var requiresDownload = false
            for (it in item.fonts()) {
                if (availableFonts!!.contains(it.fontName)) {
                    continue
                }

                requiresDownload = true

                // A font listed twice, as in template "20", starts only one download, because
                // downloadFontFile adds the name before the loop reaches the duplicate. A font
                // already loading for another template is not fetched again.
                if (!loadingFonts!!.contains((it.fontName))) {
                    downloadFontFile(it, item)
                }

                // The bar is shown for each missing font, whether this tap or an earlier one
                // started its download.
                itemView.findViewById<View>(R.id.progress_bar)?.visibility = View.VISIBLE
            }

            if (!requiresDownload) {
                addTemplateItems(itemView, item.jsonName(), item.id())
                // Records the template id as applied in this edit; the set holds each id once.
                if (!pendingTextIds.contains(item.id())) {
                    pendingTextIds.add(item.id())
                }
            }
        }

        /**
         * Marks the font as loading before the request starts, so the success callback's check and
         * later taps see it while Fuel downloads in the background.
         */
        private fun downloadFontFile(font: TextFontData, item: TextTemplatePackage) {
            downloadCount += 1
            loadingFonts?.add(font.fontName)

            // The file goes where FontFileResolver says; FontDownloadCallback counts the download
            // off and applies the template once every download has finished.
            Fuel.download(font.fontUrl)
                .fileDestination(FontFileResolver(font))
                .response(FontDownloadCallback(this, font, item))
        }

        /** Adds the template's text items to the canvas and records the template as used. */
        fun applyTemplate(context: Context, item: TextTemplatePackage) {
            addTemplateItems(itemView, item.jsonName(), item.id())
            if (!pendingTextIds.contains(item.id())) {
                pendingTextIds.add(item.id())
            }
        }

        /**
         * Builds the template's text items from its JSON asset and scales their layout from the
         * template size to the canvas size. It then adds them on top of the canvas and marks the
         * edit unsaved.
         */
        private fun addTemplateItems(view: View, assetPath: String, featureId: String) {
            val act = view.context
            if (act is PhotoGridActivity) {
                if (act.photoView != null) {
                    val canvasWidth = (act.photoView as View).layoutParams.width
                    val canvasHeight = (act.photoView as View).layoutParams.height

                    val builder = TextTemplateBuilder()
                    val template = builder.buildTemplate(view.context, assetPath)
                    val layouted = builder.layoutItems(template.textItems, template.getTemplateSizeValue(), Pair(canvasWidth.toFloat(), canvasHeight.toFloat()))
                    val items = builder.createItems(layouted, act, canvasWidth, canvasHeight)
                    // Counts earlier uses of this template id. Example: with two earlier uses the
                    // count is 2, so every item moves 60 px right and 60 px down.
                    val offset = act.getTemplateUseCount(featureId)

                    // Each repeated use of the same template is shifted by 30px
                    for (i in items.indices) {
                        items[i].translate(30 * offset * 1.0f, 30 * offset * 1.0f)
                        act.photoView.addItem(items[i])
                        act.photoView.bringItemToFront(items[i])
                    }

                    // Incremented after placing the items, so the next use of the same template is
                    // shifted one more step.
                    act.increaseTemplateUseCount(featureId)

                    act.photoView.invalidate()
                    act.setSaved(false)
                    act.updateEditedState()
                }
            }
        }
    }


    private fun buildPrimaryTemplates(): List<TextTemplatePackage> {
        val list = ArrayList<TextTemplatePackage>()
        list.add(TextTemplatePackage("23", "$TEMPLATE_ASSET_PATH$THUMBNAIL_23", "23.$JSON_SUFFIX", false,
            listOf(TextFontData("SeaweedScript-Regular"), TextFontData("SourceSansPro-ExtraLight"))
        ))
        list.add(TextTemplatePackage("21", "$TEMPLATE_ASSET_PATH$THUMBNAIL_21", "21.$JSON_SUFFIX", false,
            listOf(TextFontData("PlayfairDisplaySC-Black"), TextFontData("PlayfairDisplaySC-Bold"), TextFontData("BenchNine-Bold"))
        ))
        list.add(TextTemplatePackage("38", "$TEMPLATE_ASSET_PATH$THUMBNAIL_38", "38.$JSON_SUFFIX", false,
            listOf(TextFontData("YanoneKaffeesatz-Bold"), TextFontData("ChangaOne"))
        ))
        list.add(TextTemplatePackage("22", "$TEMPLATE_ASSET_PATH$THUMBNAIL_22", "22.$JSON_SUFFIX", false,
            listOf(TextFontData("GreatVibes-Regular"))
        ))
        list.add(TextTemplatePackage("36", "$TEMPLATE_ASSET_PATH$THUMBNAIL_36", "36.$JSON_SUFFIX", false,
            listOf(TextFontData("YanoneKaffeesatz-Bold"), TextFontData("ChangaOne"))
        ))
        list.add(TextTemplatePackage("37", "$TEMPLATE_ASSET_PATH$THUMBNAIL_37", "37.$JSON_SUFFIX", false,
            listOf(TextFontData("AdventPro-Light"), TextFontData("Oswald-Light"))
        ))
        list.add(TextTemplatePackage("24", "$TEMPLATE_ASSET_PATH$THUMBNAIL_24", "24.$JSON_SUFFIX", false,
            listOf(TextFontData("PathwayGothicOne-Book"), TextFontData("BowlbyOne"))
        ))
        list.add(TextTemplatePackage("25", "$TEMPLATE_ASSET_PATH$THUMBNAIL_25", "25.$JSON_SUFFIX", false,
            listOf(TextFontData("MeieScript-Regular"), TextFontData("LuckiestGuy-Regular"))
        ))
        list.add(TextTemplatePackage("26", "$TEMPLATE_ASSET_PATH$THUMBNAIL_26", "26.$JSON_SUFFIX", false,
            listOf(
                TextFontData("Unkempt-Bold"),
                TextFontData("TitanOne"),
                TextFontData("UnicaOne-Regular")
            )
        ))
        list.add(TextTemplatePackage("27", "$TEMPLATE_ASSET_PATH$THUMBNAIL_27", "27.$JSON_SUFFIX", false,
            listOf(TextFontData("CoveredByYourGrace"), TextFontData("ChangaOne"))
        ))
        list.add(TextTemplatePackage("28", "$TEMPLATE_ASSET_PATH$THUMBNAIL_28", "28.$JSON_SUFFIX", false,
            listOf(
                TextFontData("ReenieBeanie"),
                TextFontData("XmastfbChristmas"),
                TextFontData("Vanilla")
            )
        ))
        list.add(TextTemplatePackage("29", "$TEMPLATE_ASSET_PATH$THUMBNAIL_29", "29.$JSON_SUFFIX", false,
            listOf(TextFontData("barcodefont"))
        ))
        list.add(TextTemplatePackage("30", "$TEMPLATE_ASSET_PATH$THUMBNAIL_30", "30.$JSON_SUFFIX", false,
            listOf(TextFontData("EmblemaOne-Regular"))
        ))
        list.add(TextTemplatePackage("31", "$TEMPLATE_ASSET_PATH$THUMBNAIL_31", "31.$JSON_SUFFIX", false,
            listOf(TextFontData("TradeWinds"))
        ))
        list.add(TextTemplatePackage("32", "$TEMPLATE_ASSET_PATH$THUMBNAIL_32", "32.$JSON_SUFFIX", false,
            listOf(TextFontData("AveriaLibre-Bold"))
        ))
        list.add(TextTemplatePackage("33", "$TEMPLATE_ASSET_PATH$THUMBNAIL_33", "33.$JSON_SUFFIX", false,
            listOf(TextFontData("RibeyeMarrow-Regular"), TextFontData("WireOne"))
        ))
        list.add(TextTemplatePackage("34", "$TEMPLATE_ASSET_PATH$THUMBNAIL_34", "34.$JSON_SUFFIX", false,
            listOf(
                TextFontData("Anton"),
                TextFontData("AdventPro-Light"),
                TextFontData("AbrilFatface-Regular")
            )
        ))
        list.add(TextTemplatePackage("35", "$TEMPLATE_ASSET_PATH$THUMBNAIL_35", "35.$JSON_SUFFIX", false,
            listOf(TextFontData("AbrilFatface-Regular"), TextFontData("Arapey-Regular"))
        ))


        // This group follows its own order rather than numeric order; list order is the order
        // shown in the grid.
        list.add(TextTemplatePackage("5", "$TEMPLATE_ASSET_PATH$THUMBNAIL_05", "5.$JSON_SUFFIX", false,
            listOf(TextFontData("SnowburstOne-Regular"), TextFontData("SueEllenFrancisco"))
        ))
        list.add(TextTemplatePackage("6", "$TEMPLATE_ASSET_PATH$THUMBNAIL_06", "6.$JSON_SUFFIX", false,
            listOf(TextFontData("Chewy"), TextFontData("BowlbyOneSC-Regular"))
        ))
        list.add(TextTemplatePackage("9", "$TEMPLATE_ASSET_PATH$THUMBNAIL_09", "9.$JSON_SUFFIX", false,
            listOf(TextFontData("DeliusUnicase-Bold"), TextFontData("MarcellusSC-Regular"))
        ))
        list.add(TextTemplatePackage("10", "$TEMPLATE_ASSET_PATH$THUMBNAIL_10", "10.$JSON_SUFFIX", false,
            listOf(TextFontData("DenkOne-Regular"), TextFontData("MarckScript-Regular"))
        ))
        list.add(TextTemplatePackage("11", "$TEMPLATE_ASSET_PATH$THUMBNAIL_11", "11.$JSON_SUFFIX", false,
            listOf(TextFontData("OverlockSC-Regular"), TextFontData("Pacifico-Regular"))
        ))
        list.add(TextTemplatePackage("1", "$TEMPLATE_ASSET_PATH$THUMBNAIL_01", "1.$JSON_SUFFIX", false,
            listOf(TextFontData("BerkshireSwash-Regular"))
        ))
        list.add(TextTemplatePackage("2", "$TEMPLATE_ASSET_PATH$THUMBNAIL_02", "2.$JSON_SUFFIX", false,
            listOf(TextFontData("TitanOne"), TextFontData("UbuntuMono-BoldItalic"))
        ))
        list.add(TextTemplatePackage("3", "$TEMPLATE_ASSET_PATH$THUMBNAIL_03", "3.$JSON_SUFFIX", false,
            listOf(TextFontData("ShadowsIntoLight"), TextFontData("Balthazar-Regular"))
        ))
        list.add(TextTemplatePackage("4", "$TEMPLATE_ASSET_PATH$THUMBNAIL_04", "4.$JSON_SUFFIX", false,
            listOf(TextFontData("MouseMemoirs-Regular"), TextFontData("Roboto-Bold"))
        ))
        list.add(TextTemplatePackage("7", "$TEMPLATE_ASSET_PATH$THUMBNAIL_07", "7.$JSON_SUFFIX", false,
            listOf(TextFontData("FontdinerSwanky"), TextFontData("Roboto-Bold"))
        ))
        list.add(TextTemplatePackage("8", "$TEMPLATE_ASSET_PATH$THUMBNAIL_08", "8.$JSON_SUFFIX", false,
            listOf(TextFontData("Allan-Regular"), TextFontData("BadScript-Regular"))
        ))

        return list
    }


    /**
     * Builds the second tab's grid in the same form: nine packages with ids 12 to 20. Template
     * "20" lists Rochester-Regular twice, and checkFontsAndApply downloads it only once.
     */
    private fun buildSecondaryTemplates(): List<TextTemplatePackage> {
        val list = ArrayList<TextTemplatePackage>()
        list.add(TextTemplatePackage("12", "$TEMPLATE_ASSET_PATH$THUMBNAIL_12", "12.$JSON_SUFFIX", false,
            listOf(TextFontData("Rye-Regular"), TextFontData("Rancho"))
        ))
        list.add(TextTemplatePackage("13", "$TEMPLATE_ASSET_PATH$THUMBNAIL_13", "13.$JSON_SUFFIX", false,
            listOf(TextFontData("VT323-Regular"), TextFontData("Questrial-Regular"))
        ))
        list.add(TextTemplatePackage("14", "$TEMPLATE_ASSET_PATH$THUMBNAIL_14", "14.$JSON_SUFFIX", false,
            listOf(TextFontData("Righteous-Regular"), TextFontData("Pacifico-Regular"))
        ))
        list.add(TextTemplatePackage("15", "$TEMPLATE_ASSET_PATH$THUMBNAIL_15", "15.$JSON_SUFFIX", false,
            listOf(
                TextFontData("Miltonian-Regular"),
                TextFontData("Comfortaa-Bold"),
                TextFontData("Comfortaa-Light")
            )
        ))
        list.add(TextTemplatePackage("16", "$TEMPLATE_ASSET_PATH$THUMBNAIL_16", "16.$JSON_SUFFIX", false,
            listOf(TextFontData("Average-Regular"), TextFontData("Lato-Regular"))
        ))
        list.add(TextTemplatePackage("17", "$TEMPLATE_ASSET_PATH$THUMBNAIL_17", "17.$JSON_SUFFIX", false,
            listOf(
                TextFontData("Limelight-Regular"),
                TextFontData("Shanti"),
                TextFontData("Sacramento-Regular")
            )
        ))
        list.add(TextTemplatePackage("18", "$TEMPLATE_ASSET_PATH$THUMBNAIL_18", "18.$JSON_SUFFIX", false,
            listOf(TextFontData("Knewave-Regular"), TextFontData("Lato-Bold"))
        ))
        list.add(TextTemplatePackage("19", "$TEMPLATE_ASSET_PATH$THUMBNAIL_19", "19.$JSON_SUFFIX", false,
            listOf(TextFontData("PaytoneOne"), TextFontData("Dosis-Regular"))
        ))
        list.add(TextTemplatePackage("20", "$TEMPLATE_ASSET_PATH$THUMBNAIL_20", "20.$JSON_SUFFIX", false,
            listOf(
                TextFontData("Rochester-Regular"),
                TextFontData("PoiretOne-Regular"),
                TextFontData("Puritan-Regular"),
                TextFontData("Rochester-Regular")
            )
        ))


        return list
    }


    /**
     * Returns the result of isInnerTemplateShown, which also removes the inner template fragment
     * when one is present.
     */
    override fun isTracingDisabled(): Boolean {
        return isInnerTemplateShown()
    }

    /** Closes this template panel (the keyboard editor opened over it, or back was pressed). */
    fun dismissTemplate() {
        // Inside PhotoGridActivity, the activity's own removeFragment is used. Otherwise a plain
        // remove transaction is committed allowing state loss, so it does not throw after the
        // activity has saved its state.
        val act = activity
        if (act is PhotoGridActivity) {
            act.removeFragment(this)
        } else {
            act?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    /**
     * Finds the fragment tagged INNER_TEXT_TEMPLATE_TAG. When one is found, it asks
     * PhotoGridActivity to remove it and returns true, so callers check and close it in one call.
     */
    fun isInnerTemplateShown(): Boolean {
        return if (activity?.supportFragmentManager?.findFragmentByTag(INNER_TEXT_TEMPLATE_TAG) != null) {
            (activity as? PhotoGridActivity)?.removeFragmentByTag(INNER_TEXT_TEMPLATE_TAG)
            true
        } else {
            false
        }
    }

    // Helpers of the template tabs and of the font downloads (moved from the earlier file).
    class FirstTabClickListener(
        private val rootView: View,
        private val template: FragmentTextTemplate,
    ) : View.OnClickListener {

        /**
         * Does what updateTemplateGrid does and adds a tab-click report. It reaches the fragment's
         * members through the template reference because the class is nested, not inner.
         */
        override fun onClick(view: View?) {
            template.highlightTab(template.templateTabId)

            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.apply {
                layoutManager = GridLayoutManager(template.activity, 2)
            }
            template.groupAdapter?.setItems(template.buildPrimaryTemplates())
            template.groupAdapter?.notifyDataSetChanged()
            setScrollOffset(0)
            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.scrollToPosition(0)

            GridText(3, 11).reportAsync()
        }
    }

    class SecondTabClickListener(
        private val rootView: View,
        private val template: FragmentTextTemplate,
    ) : View.OnClickListener {

        /**
         * Second-tab counterpart of FirstTabClickListener; unlike the tab lambda in setupViews, it
         * also resets the stored offset and scrolls to the top.
         */
        override fun onClick(view: View?) {
            template.highlightTab(template.stampTabId)

            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.apply {
                layoutManager = GridLayoutManager(template.activity, 2)
            }
            template.groupAdapter?.setItems(template.buildSecondaryTemplates())
            template.groupAdapter?.notifyDataSetChanged()
            setScrollOffset(0)
            rootView.findViewById<RecyclerView>(R.id.textTemplateRecyclerView)?.scrollToPosition(0)

            GridText(3, 12).reportAsync()
        }
    }

    /**
     * Same tracking as the anonymous scroll listener in setupViews: each vertical delta is added
     * to the companion's stored offset.
     */
    class ScrollOffsetListener() : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            setScrollOffset(getScrollOffset() + dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    class TemplateItemClickListener(
        private val channel: SendChannel<TemplateInfo2>,
        private val template: Ref.ObjectRef<TemplateInfo2>,
    ) : View.OnClickListener {

        /**
         * Sends whatever the Ref holds at click time, so replacing template.element later changes
         * what is sent. On a rendezvous channel, the entry is dropped when no receiver is waiting.
         */
        override fun onClick(view: View?) {
            channel.trySend(template.element)
        }
    }

    // Resumes with 0 on success, 1 on a timeout and 2 on any other error.
    class FontDownloader(private val fontInfo: FontResourceInfo) : (CoroutineContext, Continuation<Int>) -> Unit {
        /**
         * Writes to StorageUtils root + DOWNLOAD_FONT_PATH + "/" + fileName, the path
         * addTextWithAttrib and loadTextHistory build. Each branch that does not throw resumes the
         * continuation once.
         */
        override fun invoke(context: CoroutineContext, cont: Continuation<Int>) {
            Fuel.download(
                fontInfo.archivesUrl!!
            ).fileDestination { response, request ->
                File(StorageUtils.getRootPath() + DOWNLOAD_FONT_PATH + "/" + fontInfo.fileName)
            }.response { req, res, result ->
                val (bytes, error) = result
                // A SocketTimeoutException inside the FuelError maps to 1 and every other error to
                // 2.
                if (error != null) {
                    Logger.d("error: " + error)
                    cont.resume(
                        if (error.exception is SocketTimeoutException) 1 else 2
                    )
                } else if (result is Result.Success) {
                    result.get()
                    cont.resume(0)
                } else if (result is Result.Failure) {
                    cont.resume(
                        if (result.error.exception is SocketTimeoutException) 1 else 2
                    )
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }

    /**
     * Completion handler for one template font started by downloadFontFile. Each branch that does
     * not throw posts to the main thread, removes the font from loadingFonts and decrements
     * downloadCount, and only success can apply the template.
     */
    class FontDownloadCallback(
        private val holder: TemplateItemViewHolder,
        private val fontData: TextFontData,
        private val template: TextTemplatePackage,
    ) : (Request, Response, Result<ByteArray, FuelError>) -> Unit {

        override fun invoke(
            req: Request,
            res: Response,
            result: Result<ByteArray, FuelError>,
        ) {
            val (bytes, error) = result
            if (error != null) {
                Logger.d("error: " + error)
                // The error path hides the progress bar at once, even when other fonts of the same
                // template are still downloading, then shows a timeout toast or a generic error
                // toast.
                GlobalScope.launch(Dispatchers.Main) {
                    holder.itemView.findViewById<View>(R.id.progress_bar)?.apply { setVisibility(View.GONE) }
                    TemplateItemViewHolder.removeLoadingFont(fontData.fontName)
                    TemplateItemViewHolder.setDownloadCount(TemplateItemViewHolder.getDownloadCount() - 1)
                    if (error.exception is SocketTimeoutException) {
                        ToastUtils.show(
                            holder.itemView.context,
                            holder.itemView.context.getString(R.string.unsplash_timeout)
                        )
                    } else {
                        ToastUtils.show(
                            holder.itemView.context,
                            holder.itemView.context.getString(R.string.newchallenge_support_toast_error)
                        )
                    }
                }
            } else {
                if (result is Result.Success) {
                    result.get()
                    GlobalScope.launch(Dispatchers.Main) {
                        TemplateItemViewHolder.removeLoadingFont(fontData.fontName)
                        TemplateItemViewHolder.setDownloadCount(TemplateItemViewHolder.getDownloadCount() - 1)
                        // The template is applied only when none of its own fonts is still
                        // downloading. The error branches decrement too but never apply, so a
                        // template whose last finished download fails is left unapplied.
                        if (template.fonts().none { TemplateItemViewHolder.getLoadingFonts()?.contains(it.fontName) == true }) {
                            // Refreshes availableFonts from FontManager, so later taps on
                            // templates using this font skip the download.
                            TemplateItemViewHolder.setAvailableFonts(
                                FontManager.getInstance(holder.itemView.context).getFontList()
                            )
                            holder.itemView.findViewById<View>(R.id.progress_bar)?.apply { setVisibility(View.GONE) }
                            // Applies the template captured when the download started, through the
                            // holder that started it.
                            holder.applyTemplate(holder.itemView.context, template)
                        }
                    }
                }
                else if (result is Result.Failure) {
                    val downloadError = result.error
                    // Same cleanup and toasts as the error branch above, taken when the result is
                    // a Failure without a destructured error.
                    GlobalScope.launch(Dispatchers.Main) {
                        TemplateItemViewHolder.removeLoadingFont(fontData.fontName)
                        TemplateItemViewHolder.setDownloadCount(TemplateItemViewHolder.getDownloadCount() - 1)
                        holder.itemView.findViewById<View>(R.id.progress_bar)?.apply { setVisibility(View.GONE) }
                        if (downloadError.exception is SocketTimeoutException) {
                            ToastUtils.show(
                                holder.itemView.context,
                                holder.itemView.context.getString(R.string.unsplash_timeout)
                            )
                        } else {
                            ToastUtils.show(
                                holder.itemView.context,
                                holder.itemView.context.getString(R.string.newchallenge_support_toast_error)
                            )
                        }
                    }
                }
                else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }

    /**
     * Used as Fuel's fileDestination for template fonts; the response and request are not
     * consulted.
     */
    class FontFileResolver(private val fontData: TextFontData) : (Response, Request) -> File {

        override fun invoke(response: Response, request: Request): File {
            // Template fonts go to the font registry's folder (where the template builder and the
            // available-font list look), named after the font: "Serif" becomes "<fonts>/Serif.ttf".
            val dir = File(FontManager.getInstance(com.bravonex.baselib.common.TheApplication.getAppContext()).getFontDir())
            // Creates the font folder when it is missing so the download can create its file; the
            // return value is ignored, and it is false when the folder already exists.
            dir.mkdirs()
            return File(dir, fontData.fontName + ".ttf")
        }
    }

    /**
     * No-op listener for ItemAttrib changes, behaving like the empty lambda passed in
     * addTextWithAttrib.
     */
    object IgnoreResultLambda : (ItemAttrib) -> Unit {

        override fun invoke(it: ItemAttrib) {
            // Ignore item attrib
        }
    }

    companion object {
        /**
         * Argument keys read in onCreate; both default to false when absent.
         */
        const val ARG_FROM_TEXT_EDIT = "from_text_edit_fragment"
        const val ARG_JUMP_TO_RECENT = "TEXT_JUMP_RECENT"
        private const val INNER_TEXT_TEMPLATE_TAG = "inner_text_template"
        private const val ITEM_PREFIX = "text_id_"
        /**
         * Upper limit on text items on the canvas, checked by both the history path and the
         * template grid.
         */
        private const val LIMITATION_TEXT_ITEM = 15
        /**
         * Appended to StorageUtils' root path, so history font files sit at root + "/.Fonts/" +
         * fileName.
         */
        private const val DOWNLOAD_FONT_PATH = "/.Fonts"
        private const val JSON_SUFFIX = "json"
        private const val TEMPLATE_ASSET_PATH = "file:///android_asset/text_templates/"
        private const val THUMBNAIL_01 = "Thumb01.png"
        private const val THUMBNAIL_02 = "Thumb02.png"
        private const val THUMBNAIL_03 = "Thumb03.png"
        private const val THUMBNAIL_04 = "Thumb04.png"
        private const val THUMBNAIL_05 = "Thumb05.png"
        private const val THUMBNAIL_06 = "Thumb06.png"
        private const val THUMBNAIL_07 = "Thumb07.png"
        private const val THUMBNAIL_08 = "Thumb08.png"
        private const val THUMBNAIL_09 = "Thumb09.png"
        private const val THUMBNAIL_10 = "Thumb10.png"
        private const val THUMBNAIL_11 = "Thumb11.png"
        private const val THUMBNAIL_12 = "Thumb12.png"
        private const val THUMBNAIL_13 = "Thumb13.png"
        private const val THUMBNAIL_14 = "Thumb14.png"
        private const val THUMBNAIL_15 = "Thumb15.png"
        private const val THUMBNAIL_16 = "Thumb16.png"
        private const val THUMBNAIL_17 = "Thumb17.png"
        private const val THUMBNAIL_18 = "Thumb18.png"
        private const val THUMBNAIL_19 = "Thumb19.png"
        private const val THUMBNAIL_20 = "Thumb20.png"
        private const val THUMBNAIL_21 = "Thumb21.png"
        private const val THUMBNAIL_22 = "Thumb22.png"
        private const val THUMBNAIL_23 = "Thumb23.png"
        private const val THUMBNAIL_24 = "Thumb24.png"
        private const val THUMBNAIL_25 = "Thumb25.png"
        private const val THUMBNAIL_26 = "Thumb26.png"
        private const val THUMBNAIL_27 = "Thumb27.png"
        private const val THUMBNAIL_28 = "Thumb28.png"
        private const val THUMBNAIL_29 = "Thumb29.png"
        private const val THUMBNAIL_30 = "Thumb30.png"
        private const val THUMBNAIL_31 = "Thumb31.png"
        private const val THUMBNAIL_32 = "Thumb32.png"
        private const val THUMBNAIL_33 = "Thumb33.png"
        private const val THUMBNAIL_34 = "Thumb34.png"
        private const val THUMBNAIL_35 = "Thumb35.png"
        private const val THUMBNAIL_36 = "Thumb36.png"
        private const val THUMBNAIL_37 = "Thumb37.png"
        private const val THUMBNAIL_38 = "Thumb38.png"


        /**
         * Process-wide sets. shownTextIds is cleared in onCreateView. pendingTextIds is only added
         * to in this class, and getPendingTextIds, getUsedTextIds and getTemplateCache all return
         * this same set, with only the last typed as mutable.
         */
        private val shownTextIds = mutableSetOf<String>()
        private val pendingTextIds = mutableSetOf<String>()

        /**
         * Scroll position in pixels shared by all fragment instances; setupViews scrolls back to
         * it after the first layout.
         */
        private var lastScrollOffset = 0

        fun getPendingTextIds(): Set<String> = pendingTextIds

        /** Ids of the templates applied to the canvas in this edit; the save reports count them. */
        @JvmStatic
        fun getUsedTextIds(): Set<String> = pendingTextIds

        /**
         * The template state of the current edit (the applied template ids). Picking photos starts
         * a new edit, so the picker clears it.
         */
        @JvmStatic
        fun getTemplateCache(): MutableSet<String> = pendingTextIds
        fun getShownTextIds(): Set<String>{
            return shownTextIds
        }
        fun setScrollOffset(offset: Int) {
            lastScrollOffset = offset
        }
        fun getScrollOffset(): Int = lastScrollOffset
    }
}
