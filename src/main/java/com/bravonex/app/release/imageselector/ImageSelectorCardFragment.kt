/*
 * Shows one tab of a media picker as a RecyclerView grid, with an empty-state panel and an overlay
 * mask above it. The host passes in the tab name, a listener and a list through setTab,
 * setListener and setItems. The list is stored and bound once there is both an attached activity
 * and a view, either right away or later in onViewCreated. setupAdapter builds the adapter through
 * startTrace and sets up the grid layout, spacing and scroll hook on the first bind, and later
 * binds only swap data; updateEmptyState then chooses between the grid and the empty panel. Clicks
 * go back through SelectionListener together with the tab name, and reaching the bottom of the
 * grid is reported to an ImageSelectorWithLayout host.
 */
package com.bravonex.app.release.imageselector

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravonex.app.R
import com.bravonex.app.appinfo.RemoteConfig
import com.bravonex.app.common.AppState
import com.bravonex.app.common.util.DensityUtils
import com.bravonex.app.release.ImageSelectorWithLayout
import com.bravonex.app.release.MediaItemViewHolder
import com.bravonex.app.release.MediaItemViewHolder.MediaItemData
import com.bravonex.app.release.VideoMetadataCache
import com.bravonex.app.release.ScreenUtils
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.common.AbstractFragment
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.view.IconFontTextView

import java.io.File

open class ImageSelectorCardFragment : AbstractFragment() {
    private var recyclerView: ImageSelectorRecycleView? = null
    private var emptyView: View? = null
    private var emptyIcon: IconFontTextView? = null
    private var emptyTitle: TextView? = null
    private var emptyDetail: TextView? = null
    private var gridSpacing = 0
    private var adapter: ImageSelectorGridAdapter? = null
    private var listener: SelectionListener? = null
    private var hostActivity: Activity? = null
    private var mPaddingFlag = false
    private var mBottomPadding = 0
    private var oopsMask: View? = null
    private var mOopsMaskVisible = false
    /**
     * Picks both the adapter class in startTrace and the empty-state texts; only a value set
     * before the first bind affects the adapter, because later binds reuse it.
     */
    var tab = "tab_all"
        private set
    private var rootView: View? = null
    private var cache: HashMap<*, *>? = null
    private var layoutStyle = DEFAULT_LAYOUT_STYLE
    private var spanCount = 3
    /**
     * Working list given to the adapter; setupAdapter replaces it with a new copy on every bind,
     * so the caller's list is not changed when the camera placeholder is prepended.
     */
    private var items = ArrayList<MediaItemData?>()
    fun getAdapter(): ImageSelectorGridAdapter? {
        return adapter
    }

    protected fun setRootView(view: View?) {
        rootView = view
    }

    protected fun getRootView(): View? {
        return rootView
    }

    protected val isActivityAvailable: Boolean
        /**
         * False while detached, after onDetach has cleared hostActivity, or once the activity is
         * finishing; setItems uses it to put off binding.
         */
        protected get() = if (hostActivity == null || hostActivity!!.isFinishing || !isAdded) false else true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // An unknown layout_style value leaves layoutStyle at the default 0, and a missing
            // row_item_count gives a 3-column grid.
            val layoutValue = args.getString(layoutStyleKey, "ImageSelector")
            if (TextUtils.equals(layoutValue, "ImageSelector")) {
                layoutStyle = DEFAULT_LAYOUT_STYLE
            } else if (TextUtils.equals(layoutValue, "ImageSelectorWithLayout")) {
                layoutStyle = withLayoutStyleValue
            }
            spanCount = args.getInt(rowItemCountKey, 3)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Kept for the adapter, the layout manager and refreshThumbnails; onDetach sets it back to
        // null.
        this.hostActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.item_image_selector_view_pager_white,
                container,
                false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.pic_grid)
        emptyView = view.findViewById(R.id.empty_view)
        emptyIcon = view.findViewById(R.id.empty_icontext)
        emptyTitle = view.findViewById(R.id.empty_title)
        emptyDetail = view.findViewById(R.id.empty_detail)
        oopsMask = view.findViewById(R.id.oops_mask)
        // consume clicks on the mask
        oopsMask!!.setOnClickListener { }
        // Re-applies a mask state that setOopsMaskVisible recorded before the view existed.
        if (mOopsMaskVisible) {
            oopsMask!!.visibility = View.VISIBLE
        } else {
            oopsMask!!.visibility = View.GONE
        }
        // For entry type 16 the grid gets 100dp of bottom padding with clipToPadding off, and the
        // face hint stub is inflated and shown.
        if (AppState.entryType == 16) {
            recyclerView!!.setClipToPadding(false)
            //增加底部padding
            recyclerView!!.setPadding(0, 0, 0, DensityUtils.dpToPx(getActivity(), 100f))
            var inflatedView = (view.findViewById<View>(R.id.face_hint_view_stub) as ViewStub)
                    .inflate()
            val mFaceHintLayout = inflatedView.findViewById<View>(R.id.face_hint_layout)
            mFaceHintLayout.visibility = View.VISIBLE
            val toastIcon = inflatedView.findViewById<ImageView>(R.id.toast_icon)
            var defHintURL = RemoteConfig.getString("retouch",
                    "retouch_image_selector_hint_icon", null)
            // A null or empty remote config value falls back to the bundled tooltip drawable;
            // otherwise the remote image loads with that drawable as its placeholder.
            if (TextUtils.isEmpty(defHintURL)) {
                Glide.with(this)
                        .load(R.drawable.img_imagepicker_tooltip)
                        .into(toastIcon)
            } else {
                Glide.with(this)
                        .load(defHintURL)
                        .placeholder(R.drawable.img_imagepicker_tooltip)
                        .into(toastIcon)
            }
        }
        // Items that arrived before the view existed are bound here; an empty unsplash tab with no
        // network shows its load-failed panel at once.
        if (items.size > 0) {
            setupAdapter()
        } else if ("tab_unsplash" == tab) {
            if (!DialogUtils.isNetworkAvailable()) {
                updateEmptyState()
            }
        }
        // Runs last, so a bottom padding set through mPaddingFlag replaces the 100dp padding set
        // above.
        if (mPaddingFlag) {
            recyclerView!!.setClipToPadding(false)
            recyclerView!!.setPadding(0, 0, 0, mBottomPadding)
        }
    }

    fun setItems(items: ArrayList<MediaItemData?>?) {
        // A null list keeps the current items; on the unsplash tab it raises the mask, and a
        // non-null list lowers it again.
        if (items == null) {
            if ("tab_unsplash" == tab) {
                setOopsMaskVisible(true)
            }
            return
        }
        if ("tab_unsplash" == tab) {
            setOopsMaskVisible(false)
        }
        this.items = items
        // If the fragment is not attached or has no view yet, the list is kept and bound in onViewCreated.
        if (isActivityAvailable && view != null) {
            setupAdapter()
        }
    }

    fun setOopsMaskVisible(visible: Boolean) {
        mOopsMaskVisible = visible
        if (oopsMask != null) {
            if (visible) {
                oopsMask!!.visibility = View.VISIBLE
            } else {
                oopsMask!!.visibility = View.GONE
            }
        }
    }

    //刷新缩略图及时长
    fun refreshThumbnails() {
        // Reloads thumbnails only for rows currently attached as children of the grid.
        val rv = recyclerView ?: return
        val count = rv.childCount
        for (i in 0 until count) {
            val view = rv.getChildAt(i) ?: continue
            val holder = rv.getChildViewHolder(view)
            if (holder is MediaItemViewHolder) {
                val data = holder.item
                if (data == null) {
                    continue
                }
                val url = data.path
                // The target size is the screen size divided by VideoMetadataCache.defaultLimit
                // with integer division; for example, a 1080x1920 screen and a limit of 4 give
                // 270x480.
                val size = VideoMetadataCache.getCache().getScreenSize(hostActivity!!)
                val width = size.first / VideoMetadataCache.defaultLimit
                val height = size.second / VideoMetadataCache.defaultLimit
                // Valid URLs load with a RemoteDurationListener keyed by the URL; local files that
                // are not videos load with no listener, and local videos get a
                // LocalDurationListener that fills in their duration.
                if (URLUtil.isValidUrl(url)) {
                    Glide.with(getActivity()!!)
                            .load(url)
                            .listener(RemoteDurationListener(url, holder))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(width, height).into(holder.thumbnail)
                } else if (!ScreenUtils.isVideo(url)) {
                    Glide.with(getActivity()!!)
                            .load(File(url))
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .override(width, height)
                            .into(holder.thumbnail)
                } else {
                    Glide.with(getActivity()!!)
                            .load(File(url))
                            .centerCrop()
                            .override(width, height)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .listener(LocalDurationListener(url, holder))
                            .into(holder.thumbnail)
                }
            }
        }
    }

    /**
     * The adapter and the layout manager need hostActivity; without it nothing is bound and the
     * items wait for a later call.
     */
    private fun setupAdapter() {
        if (hostActivity == null) {
            return
        }
        // The adapter is null at first and again after onDestroyView; only in that case are the
        // adapter, layout, spacing and scroll listener wired up.
        if (AsyncRunner.isNull(adapter)) {
            adapter = startTrace()
            val list = ArrayList<MediaItemData?>()
            list.addAll(items)
            // The EmptyMediaItem placeholder goes in at index 0 only when the camera is shown, and
            // the first-item check stops it from being added twice.
            if (!adapter!!.hideCamera && (list.size == 0 || list[0] !is MediaItemViewHolder.EmptyMediaItem)) {
                list.add(0, MediaItemViewHolder.EmptyMediaItem())
            }
            items = list
            adapter!!.setData(items)
            adapter!!.setOnItemClickListener(object : ImageSelectorGridAdapter.ItemClickListener {
                override fun onItemClick(view: View) {
                    if (recyclerView == null) {
                        return
                    }
                    if (listener != null) {
                        // Maps the clicked cell back to its item, which the listener receives
                        // along with this fragment's tab.
                        val holder = recyclerView!!.getChildViewHolder(view)
                        val item = (holder as MediaItemViewHolder).item
                        listener!!.onItemSelected(item!!, tab)
                    }
                }

                override fun onCameraClick() {
                    if (listener != null) {
                        listener!!.onCameraClick()
                    }
                }
            })
            val glm = GridLayoutManager(hostActivity, spanCount)
            glm.orientation = GridLayoutManager.VERTICAL
            glm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Positions where isSearchItem is true use the span count from glm.spanCount; every
                    // other cell takes one column.
                    return if (adapter!!.isSearchItem(position)) {
                        glm.spanCount
                    } else {
                        1
                    }
                }
            })
            recyclerView?.setLayoutManager(glm)
            gridSpacing = resources.getDimensionPixelSize(R.dimen.image_selector_gridview_horizontalSpacing)
            recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Only the right and bottom offsets are set, so gridSpacing pixels separate
                    // each cell from its neighbour on the right and from the row below.
                    outRect.set(0,
                            0,
                            gridSpacing,
                            gridSpacing)
                }
            })
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false once the list cannot move any further down;
                    // this check runs on every scroll state change, so the host can be told more
                    // than once while the grid stays at the bottom.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (hostActivity is ImageSelectorWithLayout) {
                            val activity = hostActivity
                            (activity as ImageSelectorWithLayout).onScrolledToBottom()
                        }
                    }

                }

            })
        } else {
            // Later binds reuse the adapter and only give it a fresh copy of the items.
            val list = ArrayList<MediaItemData?>()
            list.addAll(items)
            items = list
            adapter!!.setData(items)
        }
        // The first time, setAdapter attaches the adapter; after that, a full data-change
        // notification refreshes the grid.
        if (recyclerView?.getAdapter() == null) {
            recyclerView?.setAdapter(adapter)
        } else {
            adapter?.notifyDataSetChanged()
        }
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // The all tab never shows the empty panel. Other tabs show it for an empty list, and a
        // prepended placeholder counts as an item. The unsplash case sets the icon and title but
        // keeps whatever detail text was there before.
        var shouldShowEmpty = false
        if (("tab_all" != tab)) {
            if (items.size <= 0) {
                if ("tab_image" == tab) {
                    emptyIcon!!.setText(R.string.iconfont_photo_empaty)
                    emptyTitle!!.setText(R.string.grid_photo_empty_title)
                    emptyDetail!!.setText(R.string.grid_photo_empty_content)
                } else if ("tab_video" == tab) {
                    emptyIcon!!.setText(R.string.iconfont_video_empaty)
                    emptyTitle!!.setText(R.string.grid_video_empty_title)
                    emptyDetail!!.setText(R.string.grid_video_empty_content)
                } else if ("tab_unsplash" == tab) {
                    emptyIcon!!.setText(R.string.iconfont_photo_empaty)
                    emptyTitle!!.setText(R.string.cloud_common_load_failed)
                }
                shouldShowEmpty = true
            }
        }
        if (shouldShowEmpty) {
            recyclerView!!.visibility = View.GONE
            emptyView!!.visibility = View.VISIBLE
        } else {
            emptyView!!.visibility = View.GONE
            recyclerView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Open hook that builds the adapter: the all tab gets ImageSelectorGridFullAdapter and every
     * other tab the plain ImageSelectorGridAdapter, both with the tab, span count and layout
     * style. hideCamera comes from shouldHideCamera, which returns true.
     */
    protected open fun startTrace(): ImageSelectorGridAdapter {
        var adapter: ImageSelectorGridAdapter? = null
        adapter = if ("tab_all" == tab) {
            ImageSelectorGridFullAdapter(hostActivity, tab, Glide.with(this), spanCount, layoutStyle)
        } else {
            ImageSelectorGridAdapter(hostActivity!!, tab, Glide.with(this), spanCount, layoutStyle)
        }
        adapter.hideCamera = shouldHideCamera()
        return adapter
    }

    override fun onDetach() {
        hostActivity = null
        super.onDetach()
    }

    override fun onDestroyView() {
        // Dropping the adapter reference makes the next setupAdapter, after the view is recreated,
        // build a new adapter and add the layout manager, decoration and scroll listener to the
        // new grid.
        if (recyclerView != null) {
            recyclerView!!.setTouchListener(null)
            recyclerView!!.setAdapter(null)
            adapter = null
        }
        super.onDestroyView()
        clearCache()
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setTab(tab: String) {
        this.tab = tab
    }

    /**
     * Tells the adapter to clear its data through clearDataByUser and redraw; the fragment's own
     * items list is left as it is.
     */
    fun stopTrace() {
        if (adapter != null) {
            adapter!!.clearDataByUser()
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun shouldHideCamera(): Boolean {
        return true
    }

    open fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    /**
     * Receives camera taps and item picks; onItemSelected also gets the tab that the item came
     * from.
     */
    interface SelectionListener {
        fun onCameraClick()

        fun onItemSelected(item: MediaItemData, tab: String)
    }

    /**
     * Argument keys read in onCreate: layout_style takes the string ImageSelector or
     * ImageSelectorWithLayout, mapped to 0 or 1, and row_item_count takes the column count.
     */
    companion object {
        private val DEFAULT_LAYOUT_STYLE = 0
        val layoutStyleKey = "layout_style"
        val rowItemCountKey = "row_item_count"
        val withLayoutStyleValue = 1
        fun getStyleArgumentKey(): String {
            return layoutStyleKey
        }

        fun getRowCountArgumentKey(): String {
            return rowItemCountKey
        }
    }
}
