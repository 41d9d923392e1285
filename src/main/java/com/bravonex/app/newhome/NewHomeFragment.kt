/*
 * Hosts the home screen, which is a vertical RecyclerView of sections backed by HomeAdapter, plus
 * camera, store and social entry buttons. onCreateView builds the list, the adapter and the
 * DragHelper controller. onViewCreated then subscribes to HomeModelHolder.homeModel, and each
 * emission goes through bindSource. bindSource either builds default sections or maps the
 * response's blocks into section objects, and refreshAdapter then hands them to the adapter. An
 * adapter observer passes each full data change to the DragHelper, and the DragHelper is paused,
 * resumed and released along with the fragment's onPause, onResume and onDestroyView.
 */
package com.bravonex.app.newhome

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.infoc.gridplus.InfocReporter
import com.bravonex.app.newhome.cards.ToolsSection
import com.bravonex.app.newhome.cards.PromoteLayoutCard
import com.bravonex.app.newhome.cards.PromotedBannerCard
import com.bravonex.app.newhome.cards.SocialTemplateSection
import com.bravonex.app.newhome.cards.BannerItemHolder
import com.bravonex.app.newhome.cards.NewHomeStateSource
import com.bravonex.app.newhome.model.HomeModelHolder
import com.bravonex.app.newhome.model.HomePageDetailData
import com.bravonex.app.newhome.model.HomePageRepository
import com.bravonex.app.newhome.model.HomePageResponse
import com.bravonex.app.newhome.model.HomePageBase
import com.bravonex.app.release.PremiumDialogHelper
import com.bravonex.app.store.ui.StoreActivity
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.config.event.EventReporter
import com.bravonex.baselib.sns.data.response.ResponseWithDataSource
import com.bravonex.cloudlib.sns.main.MainBaseFragment
import com.bravonex.cloudlib.sns.videolist.player.DragHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class NewHomeFragment : MainBaseFragment(), View.OnClickListener, CoroutineScope {

    /**
     * Set in onAttach by casting the host activity, so this fragment can only sit in a MainPage
     * activity. Section building and click handling do nothing while it is null.
     */
    private var mainPage: MainPage? = null
    private lateinit var mainListView: RecyclerView
    private lateinit var mAdapter: HomeAdapter
    private var videoListController: DragHelper? = null
    private var videoObserver: VideoListObserver? = null
    private val scope = MainScope()
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job
    /**
     * The working list, which is cleared on each emission. setItems copies it, so clearing it does
     * not change what the adapter shows until the next refresh.
     */
    private val items = ArrayList<NewHomeStateSource>()
    private val eventReporter = EventReporter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is the lifecycle owner, so each new view receives the current value.
        HomeModelHolder.homeModel.observe(viewLifecycleOwner, Observer<ResponseWithDataSource<HomePageResponse>> { bindSource(it) })
    }


    private fun bindSource(source: ResponseWithDataSource<HomePageResponse>?) {
        if (source != null) {
            items.clear()
            val value = source.value
            // With no data yet (no cache, request pending or failed) the default sections are
            // shown. A later null emission leaves items empty, and refreshAdapter is not called,
            // so the adapter keeps showing its previous list.
            if (value == null && mAdapter.itemCount == 0) {
                buildItems()
            } else if (value != null) {
                bindData(value)
            }
        }
        // These show events are reported on every emission, including a null source or one that
        // adds no sections.
        BehaviorReporter.reportShow(11)
        BehaviorReporter.reportShow(20)
        BehaviorReporter.reportShow(21)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.apply {
            this@NewHomeFragment.mainPage = this as MainPage
            // From API 23, the white status bar gets the light-status-bar flag so its icons are
            // drawn dark. Older releases lack that flag and get a black bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = this.window
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    val decorView = window.decorView
                    var visibility = 0
                    if (decorView != null) {
                        visibility = window.decorView.systemUiVisibility
                        // The OR keeps every flag already set on the decor view and only adds the
                        // light-status-bar bit.
                        visibility = visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        window.decorView.systemUiVisibility = visibility
                    }

                    window.setStatusBarColor(Color.parseColor("#FFFFFF"))
                }
            } else {
                val window = this.window
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.setStatusBarColor(Color.parseColor("#000000"))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        videoListController?.resume()
    }

    /**
     * Views are built here, before onViewCreated registers the observer, so mAdapter exists when
     * bindSource reads its itemCount.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_home_list, container, false)
        initViews(view)
        return view
    }

    fun initViews(root: View) {
        mainListView = root.findViewById(R.id.homeListView)
        mainListView.addOnItemTouchListener(TouchListener())
        // onCreateView runs while the fragment is attached, so context is normally present and
        // mAdapter is set before DragHelper and the observer use it.
        if (context != null) {
            mAdapter = HomeAdapter(context!!)
            val manager = LinearLayoutManager(context)
            manager.orientation = RecyclerView.VERTICAL
            mainListView.layoutManager = manager
            mainListView.adapter = mAdapter
        }
        val btnCam: View = root.findViewById(R.id.main_feature_camera_btn)
        val btnStore: View = root.findViewById(R.id.main_feature_store_entry)
        val btnSns: View = root.findViewById(R.id.main_feature_social_entry)
        btnCam.setOnClickListener(this)
        btnStore.setOnClickListener(this)
        btnSns.setOnClickListener(this)
        // The adapter is passed as the controller's ItemSource, so the controller finds card items
        // by position through getCardItem.
        videoListController = DragHelper(mAdapter, mainListView, 0, 1, 2)
        // This runs after the controller exists, because registerVideoObserver does nothing
        // without one.
        registerVideoObserver()
    }

    /**
     * Default sections used when there is no response data: a banner with null detail, the tools
     * section, and a layout card with no list and an empty title. If mainPage is null, nothing is
     * added and refreshAdapter skips the empty list.
     */
    private fun buildItems() {
        mainPage?.run {
            items.add(BannerItemHolder(this, this@NewHomeFragment, null))
            items.add(ToolsSection(this))
            items.add(PromoteLayoutCard(this, null, ""))
        }
        refreshAdapter()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.main_feature_camera_btn -> onCameraClick()
            R.id.main_feature_store_entry -> onStoreClick()
            R.id.main_feature_social_entry -> onSocialClick()
        }
    }

    /**
     * Turns each block of the index list, in order, into at most one section chosen by its type.
     * Unknown types are dropped, and so are banner, layout, social and promote blocks with an
     * empty detailDataList. For example, the types banner, tool and a banner with no details give
     * two sections: the banner, then the tools.
     */
    private fun bindData(c: HomePageResponse) {
        // When isFragmentAvailable() is false, bindSource has already cleared items, but the
        // adapter keeps its list because refreshAdapter is not reached.
        if (!isFragmentAvailable()) {
            return
        }

        val data: HomePageBase? = c.data
        val indexList = data?.indexList
        if (indexList != null) {
            mainPage?.run {
                for (d in indexList) {
                    if (d.type == BlockType.BLOCK_BANNER.value) {
                        if (d.detailDataList.size > 0) {
                            val e: HomePageDetailData = d.detailDataList[0]
                            items.add(BannerItemHolder(this, this@NewHomeFragment, e))
                        }
                    } else if (d.type == BlockType.BLOCK_TOOL.value) {
                        items.add(ToolsSection(this))
                    } else if (d.type == BlockType.BLOCK_LAYOUT.value) {
                        if (d.detailDataList.size > 0) {
                            val e = d.detailDataList[0]
                            val list = e.layoutDataList
                            val title = d.title
                            items.add(PromoteLayoutCard(this, list, title))
                        }
                    } else if (d.type == BlockType.BLOCK_SOCIAL_TEMPLATE_1.value || d.type == BlockType.BLOCK_SOCIAL_TEMPLATE_2.value) {
                        if (d.detailDataList.size > 0) {
                            items.add(SocialTemplateSection(this, d))
                        }
                    } else if (d.type == BlockType.BLOCK_PROMOTE.value) {
                        if (d.detailDataList.size > 0) {
                            val e = d.detailDataList[0]
                            val title = d.title
                            val blockId = d.blockId
                            items.add(PromotedBannerCard(this, e, title, blockId))
                        }
                    }
                }
            }
        }


        // If no block produced a section, refreshAdapter does nothing and the previous list stays
        // on screen.
        refreshAdapter()
    }

    /**
     * Needs at least one item, in line with setItems ignoring empty input. notifyDataSetChanged
     * reaches VideoListObserver at once, so the controller's onDataChanged runs before its resume.
     */
    private fun refreshAdapter() {
        if (context != null && items.size > 0) {
            mAdapter.setItems(items)
            mAdapter.notifyDataSetChanged()
            videoListController?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        videoListController?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        videoListController?.release()
        unregisterVideoObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override val isLoginRequired: Boolean
        get() = false

    /**
     * Shows the premium dialog through MainPage. Only accepting it has an effect, and that
     * refreshes the home model through ReleaseCallback.
     */
    fun openLoginDialog() {
        mainPage?.apply {
            showPremiumDialogWithOptions(30, 99, "", ReleaseCallback())
        }

    }


    /**
     * A touch-down during a settling fling stops the scroll at once. Returning false means the
     * gesture is never intercepted, so the touched child still gets it.
     */
    private class TouchListener : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING && e.action == MotionEvent.ACTION_DOWN) {
                rv.stopScroll()
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }


    private fun onCameraClick() {
        mainPage?.run {
            // When onLoginCanceledHook() returns true, the click is used up with no report,
            // navigation or event.
            if (onLoginCanceledHook()) return
            BehaviorReporter.report(21, 0, 0)
            startCamera(5)
            eventReporter.logEvent("event_camera_click")
        }
    }


    private fun onStoreClick() {
        mainPage?.run {
            if (onLoginCanceledHook()) return
            StoreActivity.StoreIntentBuilder(this).setTab(-1).setEntryType(1).setStartFromMain(true).build().launch()
            InfocReporter(17, 1).report()
            BehaviorReporter.report(11, 0, 0)
            eventReporter.logEvent("event_store_click")

            // The host activity is finished after the store is launched, so it does not stay
            // underneath the store.
            finish()
        }
    }


    private class ReleaseCallback : PremiumDialogHelper.PremiumCallback {
        override fun onAccept() {
            // Refreshing the model re-emits through the observer in onViewCreated, which rebuilds the
            // list.
            HomeModelHolder.homeModel.refresh()
        }

        override fun onCancel() {}
        override fun onError() {}
    }

    private fun onSocialClick() {
    }

    /**
     * The guard means repeated calls register at most one observer, and no observer is made
     * without a controller.
     */
    private fun registerVideoObserver() {
        if (videoListController != null && videoObserver == null) {
            videoObserver = VideoListObserver(videoListController)
            mAdapter.registerAdapterDataObserver(videoObserver!!)
        }
    }

    private fun unregisterVideoObserver() {
        if (videoObserver != null) {
            // Clearing the field lets a recreated view register a fresh observer on its new
            // adapter.
            mAdapter.unregisterAdapterDataObserver(videoObserver!!)
            videoObserver = null
        }
    }

    /**
     * Only full-change notifications reach the controller. The item-range callbacks are not
     * overridden, so range notifications are ignored here.
     */
    private class VideoListObserver(val controller: DragHelper?) :
            RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            controller?.onDataChanged()
        }
    }

}
