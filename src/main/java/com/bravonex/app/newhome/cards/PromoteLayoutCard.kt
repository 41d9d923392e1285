/*
 * Builds a home-page card that shows a horizontal strip of promoted grid layouts and sends taps on
 * them to the main page. The constructor fills promoteItems with fixed tiles and fills
 * layoutsByType with fixed layouts under integer keys 1 to 15. It then appends cloud layouts under
 * the key matching each item's type. bindItem gives promoteItems to a ToolsAdapter with this card
 * as click listener, so taps return through onItemClick, which opens the scrapbook, the grouped
 * layout browser or a single layout. Priced layouts pass through handleLockedItem, which may show
 * a premium dialog instead. Analytics reports use the cardPosition that onVisible stores.
 */
package com.bravonex.app.newhome.cards

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.cloud.layouts.CloudLayoutItem
import com.bravonex.app.common.GridInfoRegistry
import com.bravonex.app.grids.GridItemInfo
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.newhome.adapters.ToolsAdapter
import com.bravonex.app.newhome.model.NewMainPageContent
import com.bravonex.app.release.PremiumDialogHelper
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.analytics.grid.GridMainpageContent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.common.BaseViewHolder
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.purchase.PurchaseCache
import com.bravonex.baselib.resources.PackGridResourceInfo
import com.bravonex.baselib.resources.ResourceUtils
import com.bravonex.baselib.settings.LayoutIdCache
import com.bravonex.baselib.util.runIfNotNull
import com.bravonex.baselib.util.runIfNull

class PromoteLayoutCard(private val mainPage: MainPage,
                        cloudLayoutItems: ArrayList<CloudLayoutItem>?,
                        private val title: String)
    : BaseHomeCard(),
        ToolsAdapter.OnItemClickListener {


    /**
     * Returns a layout resource rather than a position; getTotal reports 0 for this card.
     */
    override fun getIndex() = R.layout.home_layout_item_layout
    override fun getTotal(): Int = 0

    /**
     * Tiles for the strip, in the order they are added; this list is passed to every new
     * ToolsAdapter.
     */
    private val promoteItems = ArrayList<PromoteLayoutInfo>()
    /**
     * Layouts for the grouped browser, keyed by type. Only keys 1 to 15 are created, so adds for
     * any other type are dropped.
     */
    private val layoutsByType = HashMap<Int, ArrayList<GridItemInfo>>()

    init {
        // Each tile pairs a label with a registry lookup and a preview drawable; the order of the
        // add calls is the order of the list.
        val circlePromoteInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.focus_effect_circle),
                GridInfoRegistry.find("com.pg.resource.grid.shape.g1.shape.2"),
                R.drawable.home_layout_preview_circle)
        promoteItems.add(circlePromoteInfo)
        val pipPromoteInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_pip),
                GridInfoRegistry.find("com.pg.resource.grid.shape.g2.shape.7"),
                R.drawable.home_layout_preview_pip)
        promoteItems.add(pipPromoteInfo)
        val cookieLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_cookie),
                GridInfoRegistry.find("com.pg.resource.grid.shape.g2.shape.1"),
                R.drawable.home_layout_preview_cookie)
        promoteItems.add(cookieLayoutInfo)
        val starLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_star),
                GridInfoRegistry.find("com.gallevio.photogrid.layout.fantastic/2/2photos_c"),
                R.drawable.home_layout_preview_star)
        promoteItems.add(starLayoutInfo)
        val wallLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_wall),
                GridInfoRegistry.find("com.pg.resource.grid.shape.g3.shape.6"),
                R.drawable.home_layout_preview_wall)
        promoteItems.add(wallLayoutInfo)
        val hiveLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_hive),
                GridInfoRegistry.find("com.gallevio.photogrid.layout.memory/2/2photos_a"),
                R.drawable.home_layout_preview_hive)
        promoteItems.add(hiveLayoutInfo)
        val windowLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_window),
                GridInfoRegistry.find("com.pg.resource.grid.shape.g5.shape.1"),
                R.drawable.home_layout_preview_window)
        promoteItems.add(windowLayoutInfo)
        val basketballLayoutInfo = PromoteLayoutInfo("\uD83C\uDFC0",
                GridInfoRegistry.find("com.gallevio.photogrid.layout.besttime/6/6photos_d"),
                R.drawable.home_layout_preview_basketball)
        promoteItems.add(basketballLayoutInfo)
        val waveLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_wave),
                GridInfoRegistry.find("com.gallevio.photogrid.layout.memory/2/2photos_e"),
                R.drawable.home_layout_preview_wave)
        promoteItems.add(waveLayoutInfo)
        val turtleLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_turtle),
                GridInfoRegistry.find("com.gallevio.photogrid.layout.besttime/7/7photos_a"),
                R.drawable.home_layout_preview_turtle)
        promoteItems.add(turtleLayoutInfo)
        // Some labels are fixed strings instead of string resources, so they stay the same in
        // every locale.
        val gridLayout4Info = PromoteLayoutInfo("2X2",
                GridInfoRegistry.find("com.pg.resource.grid.basic_4_1"),
                R.drawable.home_layout_preview_2x2)
        promoteItems.add(gridLayout4Info)
        val gridLayout9Info = PromoteLayoutInfo("3X3",
                GridInfoRegistry.find("com.pg.resource.grid.basic_9_1"),
                R.drawable.home_layout_preview_3x3)
        promoteItems.add(gridLayout9Info)
        val cubicLayoutInfo = PromoteLayoutInfo(mainPage.resources.getString(R.string.layout_cubic),
                GridInfoRegistry.find("com.gallevio.photogrid.layout.fantastic/3/3photos_f"),
                R.drawable.home_layout_preview_cubic)
        promoteItems.add(cubicLayoutInfo)

        //arrange fix layout into map
        layoutsByType[1] = ArrayList()
        // Each key gets its own list before any add. The ?.add calls depend on that, because on a
        // missing key they would do nothing without any error.
        layoutsByType[1]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g1.shape.1"))
        layoutsByType[1]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g1.shape.7"))
        layoutsByType[1]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g1.shape.13"))
        layoutsByType[1]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/1/1photos_c"))

        layoutsByType[2] = ArrayList()
        layoutsByType[2]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g2.shape.8"))
        layoutsByType[2]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g2.shape.5"))
        layoutsByType[2]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/2/2photos_j"))
        layoutsByType[2]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.fantastic/2/2photos_b"))
        layoutsByType[2]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.moment/2/old_05"))

        layoutsByType[3] = ArrayList()
        layoutsByType[3]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g3.shape.5"))
        layoutsByType[3]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.fantastic/3/3photos_b"))

        layoutsByType[4] = ArrayList()
        layoutsByType[4]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g4.shape.5"))
        layoutsByType[4]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.memory/4/4photos_a"))

        layoutsByType[5] = ArrayList()
        layoutsByType[5]?.add(GridInfoRegistry.find("com.pg.resource.grid.shape.g5.shape.5"))
        layoutsByType[5]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.awesome/5/5photos_h"))

        layoutsByType[6] = ArrayList()
        layoutsByType[6]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/6/6photos_g"))
        layoutsByType[6]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.awesome/6/6photos_f"))

        layoutsByType[7] = ArrayList()
        layoutsByType[7]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/7/7photos_c"))

        layoutsByType[8] = ArrayList()
        layoutsByType[8]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/8/8photos_a"))

        layoutsByType[9] = ArrayList()
        layoutsByType[9]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/9/9photos_a"))

        layoutsByType[10] = ArrayList()
        layoutsByType[10]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/10/10photos_b"))

        layoutsByType[11] = ArrayList()
        layoutsByType[11]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/11/11photos_a"))

        layoutsByType[12] = ArrayList()
        layoutsByType[12]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/12/12photos_a"))

        layoutsByType[13] = ArrayList()
        layoutsByType[13]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/13/13photos_a"))

        layoutsByType[14] = ArrayList()
        layoutsByType[14]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/14/14photos_a"))

        layoutsByType[15] = ArrayList()
        layoutsByType[15]?.add(GridInfoRegistry.find("com.gallevio.photogrid.layout.heart/15/15photos_a"))


        //arrange cloudLayout into map
        if (cloudLayoutItems != null) {
            // Each cloud item is converted and flagged as coming from the cloud, then appended
            // after the fixed entries for its type.
            for (item in cloudLayoutItems) {
                val gridItemInfo = item.toGridItemInfo()
                gridItemInfo.setFromCloud(true)
                // A type with no list is skipped. For example, an item with type 16 finds
                // layoutsByType[16] null and is never added, while a type 2 item becomes the sixth
                // entry after the five fixed ones.
                layoutsByType[item.type]?.add(gridItemInfo)
            }
        }
    }

    override fun bindItem(holder: BaseViewHolder, index: Int) {
        // The index argument is not used; the card always renders the same title and list.
        bindTitleAndList(holder)
    }

    private fun bindTitleAndList(holder: BaseViewHolder) {
        val layoutTitle = holder.getView(R.id.layout_title) as TextView
        // An empty title leaves whatever text the view already holds, including text left from an
        // earlier bind of a reused holder.
        if (title.isNotEmpty()) {
            layoutTitle.text = title
        }
        val layoutList: RecyclerView = holder.itemView.findViewById(R.id.layout_list)
        val context = layoutList.context
        // A new horizontal layout manager and adapter are created on every bind and replace those
        // from earlier binds of the same view.
        layoutList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ToolsAdapter(promoteItems)
        // Registering this card sends taps back into onItemClick.
        adapter.setOnItemClickListener(this)
        layoutList.adapter = adapter
    }

    /**
     * type picks the action: 1 opens the scrapbook, 2 opens the grouped browser with
     * layoutsByType, and 3 opens gridItemInfo itself. Any other value does nothing. Each branch
     * reports analytics before it navigates.
     */
    override fun onItemClick(type: Int, gridItemInfo: GridItemInfo?) {
        when (type) {
            1 -> {
                // toByte() keeps only the low eight bits, so a cardPosition of 200 is reported as
                // -56.
                GridMainpageContent(cardPosition.toByte(), 1, 2, 1, "scrapbook").reportAsync()
                BehaviorReporter.report(30, 7, 0)
                val newMainPageContent = NewMainPageContent(cardPosition.toByte(), 1, "scrapbook")
                mainPage.openScrapbook(newMainPageContent)
            }
            2 -> {
                GridMainpageContent(cardPosition.toByte(), 1, 2, 1, "heart").reportAsync()
                BehaviorReporter.report(30, 1, 0)
                val newMainPageContent = NewMainPageContent(cardPosition.toByte(), 1, "heart")
                mainPage.openLayoutGroups(layoutsByType, newMainPageContent)
            }
            3 -> {
                // A null item shows a toast, and the ?.let below also keeps a null item from being
                // opened.
                gridItemInfo.runIfNull {
                    ToastUtils.showToast(mainPage, "promoteGridInfo is null")
                }.runIfNotNull { promoteGridInfo ->
                    promoteGridInfo?.let { // open the grid directly unless it is locked; locked items go through the premium dialog
                        // A free item (price 0.0) opens at once, without calling handleLockedItem.
                        // For a priced item, a false return means it is unlocked and opens here,
                        // while a true return means the premium dialog has taken over.
                        if (it.getPrice() == 0.0f || !this.handleLockedItem(it)) {
                            BehaviorReporter.report(30, 1, 0)
                            GridMainpageContent(cardPosition.toByte(), 1, 2, 1, it.getContentId()).reportAsync()
                            val newMainPageContent = NewMainPageContent(cardPosition.toByte(), 1, it.getContentId())
                            mainPage.openLayout(it, newMainPageContent)
                        }
                    }
                }
            }
        }
    }

    override fun onVisible(newIsVisiable: Boolean, position: Int) {
        super.onVisible(newIsVisiable, position)
        // Work happens only when the card reports as not visible. The position passed at that
        // point becomes cardPosition, which later click reports reuse.
        if (!newIsVisiable) {
            cardPosition = position
            BehaviorReporter.reportExit(30)
            GridMainpageContent(position.toByte(), 1, 1, 1).reportAsync()
        }
    }

    /**
     * Returns true when a premium dialog was shown, which tells the caller not to open the layout
     * itself. The dialog appears when ResourceUtils says the resource is not unlocked for the
     * purchased materials and pay info. It also appears when the item is premium, costs more than
     * zero and the user is not premium.
     */
    private fun handleLockedItem(gridItemInfo: GridItemInfo): Boolean {
        val premiumService = PremiumService.getIns()
        val payInfo = premiumService.premiumPayInfo
        val baseResourceInfo = GridInfoRegistry.resolve(gridItemInfo)
        val packGridResourceInfo = PackGridResourceInfo(baseResourceInfo)
        //Check if material Info is unlocked.
        val materialDataList = PurchaseCache.getPurchasedMaterialLiveData().getValue()
        if (!ResourceUtils.isUnlocked(packGridResourceInfo, materialDataList, payInfo)
                || gridItemInfo.isPremium() && !IabUtils.isPremiumUser() && gridItemInfo.getPrice() > 0) {
            val fm = this.mainPage.supportFragmentManager
            PremiumDialogHelper.showPremiumDialog(70, 7, gridItemInfo.getPackageName(),
                    object : PremiumDialogHelper.PremiumCallback {
                        // Accepting opens the same layout that the direct path would open, using
                        // cardPosition as it is at the moment of acceptance.
                        override fun onAccept() {
                            val newMainPageContent = NewMainPageContent(cardPosition.toByte(), 1, gridItemInfo.getContentId())
                            mainPage.openLayout(gridItemInfo, newMainPageContent)
                            // Only non-premium items record their package name under their
                            // category.
                            if (!gridItemInfo.isPremium()) {
                                //NOT Premium layout just save id
                                LayoutIdCache.saveLayoutId(gridItemInfo.getCategory(), gridItemInfo.getPackageName())
                            }
                        }

                        // Cancel and error do nothing, so the layout stays closed.
                        override fun onCancel() {
                        }

                        override fun onError() {
                        }
                    }, false, fm)

            // These three reports are sent once the dialog has been requested, whatever the user
            // later chooses.
            GridPremiumPlanEvent.report(11, 70, gridItemInfo.getPackageName(), 99.toByte())
            PremiumPlanEvent.send(11, 70, gridItemInfo.getPackageName(), 99)
            VidoPremiumPlanEvent.report(11, 70, gridItemInfo.getPackageName(), 99.toByte())

            return true
        }
        return false
    }

    companion object
}
