/*
 * Runs the watermark editor panel. Four tabs each show a grid list fragment. Taps on grid items
 * come back through a conflated channel, pass a premium check, and become watermark items placed
 * on the host's canvas. The host activity supplies the shared view models, the canvas container
 * (ActionListener) and the WatermarkListener callbacks for the text editor, logo image picking and
 * dismissal. All coroutines run in a MainScope that onDetach cancels, so the click, data-ready and
 * text-update loops started in onCreateView last until the fragment detaches. Item builders read
 * saved attributes from WaterMarkViewModel, register the item with it for saving, and end in
 * addWatermarkItem, which applies the text item limit.
 */
package com.bravonex.app.watermark.ui

import android.content.Context
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.manager.CoroutineHelper
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PurchaseInfo
import com.bravonex.app.prefs.PrefDelegate
import com.bravonex.app.release.ActionListener
import com.bravonex.app.release.BaseItem
import com.bravonex.app.release.FontManager
import com.bravonex.app.release.ItemDialogHelper
import com.bravonex.app.release.ItemType
import com.bravonex.app.release.MainProcessPremiumDialogActivity
import com.bravonex.app.release.TextItem
import com.bravonex.app.release.WatermarkItem
import com.bravonex.app.release.attrib.AlphaItemAttrib
import com.bravonex.app.release.attrib.ItemAttrib
import com.bravonex.app.release.attrib.TextItemAttrib
import com.bravonex.app.release.text.TextStyleHelper
import com.bravonex.app.videoedit.EditorCallback
import com.bravonex.app.videoedit.WatermarkLogoSelector
import com.bravonex.app.watermark.WaterMarkUtils
import com.bravonex.app.watermark.mode.WaterMarkLayout
import com.bravonex.app.watermark.events.EditTextEvent
import com.bravonex.app.watermark.item.WaterMarkConstants
import com.bravonex.app.watermark.item.WaterMarkImageItem
import com.bravonex.app.watermark.item.WaterMarkItem
import com.bravonex.app.watermark.item.WaterMarkKind
import com.bravonex.app.watermark.item.WaterMarkNamedItem
import com.bravonex.app.watermark.item.WaterMarkResItem
import com.bravonex.app.watermark.item.WaterMarkMixedItem
import com.bravonex.app.watermark.model.WaterMarkLogoItem
import com.bravonex.app.watermark.model.WaterMarkNameItem
import com.bravonex.app.watermark.model.WaterMarkOriginalItem
import com.bravonex.app.watermark.model.WaterMarkSocialItem
import com.bravonex.app.watermark.repository.WatermarkRepository
import com.bravonex.app.watermark.viewmodel.WaterMarkUIViewModel
import com.bravonex.app.watermark.viewmodel.WaterMarkViewModel
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.purchase.PurchaseCache
import com.bravonex.baselib.report.common.ReportAction
import com.bravonex.baselib.analytics.event.StatsContext
import com.bravonex.baselib.analytics.event.WatermarkEvent
import com.bravonex.baselib.analytics.grid.GridEditdetailWatermark
import com.bravonex.baselib.analytics.vido.StatsState
import com.bravonex.baselib.analytics.vido.WatermarkStats
import com.bravonex.app.infoc.gridplus.GridFinalSaveInfoc
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.baselib.watermark.WatermarkInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class FragmentWatermark : CommonBaseFragment(), EditorCallback, WatermarkLogoSelector, CoroutineScope {
    companion object {
        @JvmStatic
        fun newInstance(requestCode: Int): FragmentWatermark {
            // Stores the request code in the arguments. onCreate reads it back under the same key
            // and falls back to 4096 when it is absent, and togglePremiumRequest passes it to the
            // premium dialog.
            val fragment = FragmentWatermark()
            val args = Bundle()
            args.putInt("arg_key_request_code_premium_purchase", requestCode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onAttach only when the context is a FragmentActivity. It stays null otherwise, and
     * createWaterMarkSocial checks it before building anything.
     */
    private var hostActivity: FragmentActivity? = null
    /**
     * Both view models come from the activity's ViewModelProvider, so other fragments of the same
     * activity share them. Calls on them are guarded by ?. or an early return, so they are skipped
     * when the context is not a FragmentActivity.
     */
    private var watermarkViewModel: WaterMarkViewModel? = null
    private var materialViewModel: WaterMarkUIViewModel? = null
    /**
     * The canvas container. The methods that add to the canvas return early or build nothing when
     * it is null.
     */
    private var photoContainer: ActionListener? = null
    private var listener: WatermarkListener? = null

    /**
     * Delegates to mainScope, so every launch and async in this class runs on the main dispatcher
     * and is cancelled by cancel() in onDetach.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * The latest PurchaseCache value, kept current by the observer in observePurchaseState.
     */
    private var premiumState: PurchaseInfo? = null
    /**
     * The last seen premium status. It is used only to detect a change from premium to non-premium
     * in the PurchaseCache observer; click routing asks IabUtils each time.
     */
    private var isPremiumUser: Boolean = false
    /**
     * The id-to-view map of findCachedView. It is created on first use and cleared in
     * onDestroyView.
     */
    private var viewCache: HashMap<Int, View>? = null
    private val mainScope = MainScope()
    /**
     * Maps each tab view to itself. Only the keys are used, compared by identity in selectTabView,
     * to pick the tab that gets the highlight colour.
     */
    private val clickableViews = HashMap<View, View>()

    /**
     * Holds one grid list per tab kind, filled again by initFragmentMap on each onCreateView.
     * Other methods look entries up with !!, so Default, Top, Center and Left must all be present.
     */
    private val gridFragments = HashMap<WaterMarkKind, FragmentWaterMarkGridItemList>()
    private var containerView: ViewGroup? = null
    /**
     * The last view passed to selectTabView that matched a tab. reapplyCurrentItemType does
     * nothing while it is null.
     */
    private var selectedView: View? = null
    /**
     * Changes only in the tab click listeners. setupViewListeners sets it to None, and the first
     * tab shown there does not change it, so delete mode and the premium scene see None until the
     * user taps a tab.
     */
    private var currentItemType: WaterMarkKind = WaterMarkKind.Default

    /**
     * 網格列表中項目點擊的通道（只保留最新一個）。
     */
    private val selectionChannelFlow: Channel<Pair<Int, WaterMarkItem>> = Channel(Channel.CONFLATED)

    /**
     * 網格列表數據就緒時發送項目類型的通道。
     */
    private var itemTypeChannel: Channel<WaterMarkKind> = Channel()
    /**
     * Read through PrefDelegate with -1 as the default argument. setupViewListeners opens a
     * starting tab only when the value is -1.
     */
    private val lastTabSelection: Int by PrefDelegate(FragmentWatermark::class.java, Int::class.java, -1)
    /**
     * Starts at 4096 and is replaced in onCreate by the argument from newInstance.
     */
    private var premiumRequestCode = 4096
    /**
     * The logo item waiting for an image. It is set just before pickLogoImage and read by
     * selectLogoWatermark when the chosen path comes back.
     */
    private var pendingLogoItem: WaterMarkImageItem? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            hostActivity = context
            watermarkViewModel = ViewModelProviders.of(context).get(WaterMarkViewModel::class.java)
            materialViewModel = ViewModelProviders.of(context).get(WaterMarkUIViewModel::class.java)
        }
        if (context is ActionListener) {
            photoContainer = context
        }
        if (context is WatermarkListener) {
            listener = context
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        AppLogger.log("onCreate")
        arguments?.run {
            // Uses the same key and default as newInstance, so with no matching argument the field
            // keeps 4096.
            premiumRequestCode = getInt("arg_key_request_code_premium_purchase", 4096)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View? {
        // Inflated with attachToRoot set to false, because the fragment manager attaches the
        // returned view itself.
        val view = inflater.inflate(R.layout.water_mark_main_editor_panel_layout, parent, false)
        containerView = view as? ViewGroup
        // Reads the current purchase state, then observes PurchaseCache with this fragment as the
        // lifecycle owner.
        observePurchaseState()
        // This order is needed. The grids must exist before setupViewListeners, whose starting tab
        // looks them up with !!, and they receive itemTypeChannel here before the loops below
        // start reading.
        initFragmentMap()
        setupViewListeners()
        monitorDataReady()
        monitorClick()
        monitorTextUpdate()

        return containerView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun reapplyCurrentItemType() {
        // Sends the Scattered layout to the current tab's grid. While currentItemType is None,
        // resetGridItems finds no grid and nothing happens.
        if (selectedView !== null) {
            resetGridItems(currentItemType)
        }
    }


    private fun observePurchaseState() {
        // Both fields are filled before observing, so the first observer call compares against the
        // state at view creation.
        premiumState = PurchaseCache.get().value
        isPremiumUser = IabUtils.isPremiumUser()
        if (!isPremiumUser) {
            checkPremiumState()
        }
        PurchaseCache.get().observe(this, Observer { purchase ->
            premiumState = purchase
            // True only when the status changed since the last check and the user is now not
            // premium, that is, on a premium to non-premium change. Gaining premium or an
            // unchanged status skips checkPremiumState.
            if (isPremiumUser != IabUtils.isPremiumUser() && !IabUtils.isPremiumUser()) {
                checkPremiumState()
            }
            // Updated after the comparison, so the next callback compares against this value.
            isPremiumUser = IabUtils.isPremiumUser()
        })
    }

    /**
     * 監聽文字更新事件，刷新對應的網格列表
     */
    private fun monitorTextUpdate() {
        // Returns at once when the UI view model is missing. Otherwise it loops on the main scope
        // until the view model's channel closes or the scope is cancelled.
        launch {
            val viewModel = materialViewModel ?: return@launch
            for (update in viewModel.eventChannel) {
                // The second element of each event is a tab kind. Only the Center and Left grids
                // are refreshed; events for any other kind are ignored.
                val itemType = update.second
                if (itemType == WaterMarkKind.Center) {
                    val fragment = gridFragments[WaterMarkKind.Center]
                    fragment?.run {
                        // Clears the grid, then sends Stacked with trySend, which never suspends.
                        // If the grid's channel cannot take the value right away, the value is
                        // dropped instead of waited for.
                        clearItems()
                        eventChannel?.trySend(WaterMarkLayout.Stacked)
                    }
                } else if (itemType == WaterMarkKind.Left) {
                    val fragment = gridFragments[WaterMarkKind.Left]
                    fragment?.run {
                        clearItems()
                        eventChannel?.trySend(WaterMarkLayout.Stacked)
                    }
                }
            }
        }
    }

    /**
     * 启动协程并订阅 itemTypeChannel，
     * 接收到项目类型后更新删除按钮的显示状态。
     */

    private fun monitorDataReady() {
        launch {
            // Channel() with no capacity is a rendezvous channel, so a send to it waits until this
            // loop receives. Each kind received updates the delete button for that kind.
            for (itemType in itemTypeChannel) {
                setSelectedItemType(itemType)
            }
        }
    }

    private fun monitorClick() {
        launch {
            // Only the clicked item in second is used; the Int in first is ignored. Because the
            // channel is conflated, a click that arrives while an earlier one is still waiting
            // replaces it.
            for (selection in selectionChannelFlow) {
                val item = selection.second
                // 检查 item 是否为原始水印; the no-watermark item (999) removes the watermark for
                // premium users only: for others it falls to the premium branch below
                if (item is WaterMarkResItem && (item.id != 999 || IabUtils.isPremiumUser())) {
                    if (item.id == 999) {
                        // 获取 CanvasView 对象
                        val canvasView = photoContainer?.photoView
                        // Removes watermark items through the canvas view and invalidates it so
                        // the change is drawn.
                        canvasView?.let {
                            it.delWaterMarkItems()
                            it.invalidate()
                        }
                    } else {
                        // 否则，处理原始项目
                        processOriginalItem(item)
                    }
                } else if (item is WaterMarkImageItem) {
                    // 处理 Logo 项目
                    val isFreeWatermark = item.id == 5000
                    // 检查用户是否为付费用户
                    if (IabUtils.isPremiumUser()) {
                        // Premium users always get the logo. Other users get it free only for id
                        // 5000 when isBiznyFlavor() is true; for example, id 5000 with
                        // isBiznyFlavor() false still opens the premium dialog.
                        processLogoItemClick(item)
                    } else {
                        if (isFreeWatermark && WatermarkRepository.isBiznyFlavor()) {
                            processLogoItemClick(item)
                        } else {
                            showPremiumDialog() // 显示付费用户对话框
                        }
                    }

                } else if (item is WaterMarkNamedItem) {
                    // Non-premium users may add text items whose id is at most
                    // WaterMarkConstants.altId; any higher id shows the premium dialog.
                    if (IabUtils.isPremiumUser()) {
                        processTextItemValue(item)
                    } else {
                        if (item.id > WaterMarkConstants.altId) {
                            showPremiumDialog()
                        } else {
                            processTextItemValue(item)
                        }
                    }

                } else if (item is WaterMarkMixedItem) {
                    // isSocialFree lifts the premium check for single social ids. Here premiumUser
                    // means the item is allowed, not the real purchase state.
                    var premiumUser = IabUtils.isPremiumUser()
                    if (!premiumUser) {
                        if (WatermarkRepository.isSocialFree(item.id)) {
                            premiumUser = true
                        }
                    }
                    if (premiumUser) {
                        processSocialItemValue(item)
                    } else {
                        showPremiumDialog()
                    }
                } else if (item is WaterMarkResItem) {
                    // Reached only by a WaterMarkResItem with id 999 and a non-premium user,
                    // because every other WaterMarkResItem takes the first branch. The check below
                    // is then false and the dialog is shown.
                    val isPremium = IabUtils.isPremiumUser()
                    if (!isPremium) {
                        showPremiumDialog()

                    }
                }
            }
        }
    }

    private fun addWatermarkItem(item: BaseItem?) {
        // Null items are ignored silently, for example a failed build from createWatermarkItem.
        if (item == null) return

        // 获取 CanvasView 对象
        val canvasView = photoContainer?.photoView ?: return

        // 检查当前水印项目数量是否在限制范围内
        if (canvasView.getItemsCount(ItemType.Text) < ItemDialogHelper.getMax()) {
            // 检查 item 是否为 BaseItem 的实例
            if (item is BaseItem) {
                // 将 item 添加到 canvasView 中
                canvasView.addItem(item)
                // 将 item 移动到 canvasView 的前景
                canvasView.bringItemToFront(item)
            }
            // 记录全局偏好标志
            AppPreferences.getInstance().setWatermarkApplied(true)
        } else {
            // 显示超出水印限制的提示信息
            Toast.makeText(context, R.string.watermark_max_limit, Toast.LENGTH_SHORT).show()
        }
    }

    private fun createWaterMarkNameItem(
        itemType: WaterMarkNamedItem, newName: String = "", scale: Float? = null
    ): WaterMarkNameItem? {
        // Returns null when the fragment has no context or the host is not an ActionListener,
        // because the item is returned only inside the photoContainer block.
        if (context != null) {
            val watermarkItem = WatermarkItem(context!!)
            val item = WaterMarkNameItem(hostActivity, watermarkItem)
            // The panel height is the height of wmRoot, or 0 when the view or root is missing. It
            // is also 0 before layout.
            val containerHeight = containerView?.findViewById<ConstraintLayout>(R.id.wmRoot)?.height ?: 0
            item.setPanelHeight(containerHeight)
            // Only the id and scale come from the grid entry; both resource fields are 0 for name
            // items.
            item.setInfo(
                WatermarkInfo(
                    itemType.id, 0, 0, itemType.scale
                )
            )
            photoContainer?.let { container ->
                item.setCanvasWidth(container.canvasView.layoutParams.width)
                item.setCanvasHeight(container.canvasView.layoutParams.height)
                // Alt items switch to the Pacifico font through FontManager. A font id of 0 leaves
                // the default typeface.
                if (item.isAlt) {
                    val fontId = FontManager.getInstance(hostActivity!!).getFontId("Pacifico")
                    if (fontId != 0) {
                        item.setTypeface(FontManager.getInstance(hostActivity!!).getTypeface(fontId))
                    }
                }
                // An optional scale overrides the one in WatermarkInfo. Callers in this class
                // never pass it, so the info scale stands.
                if (null != scale) {
                    item.setScale(scale)
                }
                // The text is set before refresh and applyDefaultWatermark run. The default
                // newName is an empty string.
                item.setText(newName)
                item.refresh()
                item.applyDefaultWatermark()
                return item
            }
        }
        return null
    }

    private fun createWaterMarkSocial(itemType: WaterMarkMixedItem): WaterMarkSocialItem? {
        // Both are needed: the canvas size comes from the container, and the social item is built
        // on the host activity.
        if (photoContainer == null || hostActivity == null) return null

        // The base text item starts empty and is sized from the canvas layout params.
        // processSocialItemValue sets the user name later with updateText.
        val item = WaterMarkUtils.createTextItem(
            context!!,
            "",
            photoContainer!!.canvasView.layoutParams.width,
            photoContainer!!.canvasView.layoutParams.height
        )

        val waterMarkSocialItem = WaterMarkSocialItem(hostActivity!!, item)
        val containerHeight = containerView?.findViewById<ConstraintLayout>(R.id.wmRoot)?.height ?: 0
        waterMarkSocialItem.setPanelHeight(containerHeight)
        // The grid entry's colour sets the text colour and both colour fields of the info.
        waterMarkSocialItem.textColor = itemType.color
        waterMarkSocialItem.setInfo(
            WatermarkInfo(
                itemType.id, itemType.color, itemType.color, itemType.scale
            )
        )

        // Returns the wrapper with the canvas size copied onto it.
        return photoContainer?.let { container ->
            waterMarkSocialItem.setCanvasWidth(container.canvasView.layoutParams.width)
            waterMarkSocialItem.setCanvasHeight(container.canvasView.layoutParams.height)
            waterMarkSocialItem
        }
    }

    private fun createWatermarkItem(
        itemType: WaterMarkItem,
        kind: WaterMarkKind,
        editorContainer: ActionListener,
        logoAttrib: ItemAttrib? = null,
        isSaved: Boolean = false
    ): WatermarkItem? {
        // Stays null when the item's class does not match the kind, for example a
        // WaterMarkImageItem passed with Default. The caller then gets null, and id stays 0.
        var watermarkItem: WatermarkItem? = null
        var watermarkInfo: WatermarkInfo?
        var id = 0

        // Default and every kind other than Top build the same WaterMarkOriginalItem from a
        // WaterMarkResItem. Only Top builds a logo item from an image path.
        when (kind) {
            // 根据 kind 设置不同的watermark样式
            WaterMarkKind.Default -> {
                if (itemType is WaterMarkResItem) {
                    id = itemType.id
                    watermarkInfo = WatermarkInfo(
                        itemType.id, itemType.thumbResId, itemType.redId, itemType.scale
                    )
                    watermarkItem = WaterMarkOriginalItem(TheApplication.getAppContext())
                    watermarkItem.setInfo(watermarkInfo)
                }
            }

            WaterMarkKind.Top -> {
                if (itemType is WaterMarkImageItem) {
                    id = itemType.id
                    // The logo info always uses a fixed scale of 0.19444f and no resource ids,
                    // whatever the grid entry holds.
                    watermarkInfo = WatermarkInfo(id, 0, 0, 0.19444f)
                    watermarkItem = WaterMarkLogoItem(TheApplication.getAppContext())
                    // isSaved is true when applyLogoWatermark handles a freshly picked image, and
                    // false for a path already on disk.
                    watermarkItem.setImagePath(itemType.imagePath, isSaved)
                    watermarkItem.setInfo(watermarkInfo)
                }
            }

            else -> {
                if (itemType is WaterMarkResItem) {
                    id = itemType.id
                    watermarkInfo = WatermarkInfo(
                        itemType.id, itemType.thumbResId, itemType.redId, itemType.scale
                    )
                    watermarkItem = WaterMarkOriginalItem(TheApplication.getAppContext())
                    watermarkItem.setInfo(watermarkInfo)
                }
            }
        }

        // 如果 item 存在，则设置尺寸和样式
        if (watermarkItem != null) {
            val containerHeight = containerView?.findViewById<ConstraintLayout>(R.id.wmRoot)?.height ?: 0
            watermarkItem.setPanelHeight(containerHeight)
            // the saved attrib of this watermark: the item is put back where it was and its changes are saved
            watermarkItem.itemAttrib = logoAttrib
            watermarkItem.setCanvasWidth(editorContainer.canvasView.layoutParams.width)
            watermarkItem.setCanvasHeight(editorContainer.canvasView.layoutParams.height)
            // Runs last, after the attrib, panel height and canvas size are set on the item.
            watermarkItem.applyWatermarkWithListener(true, id, null)
        }

        return watermarkItem
    }

    private fun processOriginalItem(item: WaterMarkResItem) {
        val editorContainer = photoContainer ?: return
        // The shadow attrib saved for this id, or null. It goes into the builder so the item
        // starts from it.
        val itemAttrib = watermarkViewModel?.getShadowAttrib(item.id)
        val watermarkItem = createWatermarkItem(item, WaterMarkKind.Default, editorContainer, itemAttrib)

        watermarkItem?.run {
            val attrib = this.itemAttrib
            // Only an AlphaItemAttrib is registered as the alpha saver client, under the item id
            // and its kind code. With no saved attrib nothing is registered.
            if (attrib != null && attrib is AlphaItemAttrib) {
                watermarkViewModel?.setWaterMarkItemAlphaSaverClient(item.id, item.kind.code, attrib)
            }
        }

        // addWatermarkItem also accepts null, so a failed build ends here without a message.
        addWatermarkItem(watermarkItem)
    }

    /**
     * 處理文字項值
     *
     * @param names 被點擊的文字水印數據
     */
    private fun processTextItemValue(names: WaterMarkNamedItem) {
        // 獲取文字項的屬性
        val textAttrib = watermarkViewModel?.getTextAttrib(names.id)
        // 從屬性中獲取文字
        val watermarkName = textAttrib?.run { text } ?: ""
        // 如果文字為空，則使用默認名字
        val name = watermarkName.ifEmpty { names.name }
        // 名字為空時，啟動協程添加文字項
        if (name.isNullOrEmpty()) {
            // The saved text wins, then names.name; for example, saved text "" and names.name
            // "abc" give "abc" and take the else branch. Here both are empty, so a blank text item
            // opens the host's text editor through addTextItemAsync. The launch keeps the await
            // from holding up the click loop.
            photoContainer?.let { editorContainer ->
                launch {
                    val textItem = WaterMarkUtils.createTextItem(
                        context!!,
                        "",
                        editorContainer.canvasView.layoutParams.width,
                        editorContainer.canvasView.layoutParams.height
                    )
                    addTextItemAsync(textItem).await()
                }
            }
        } else {
            // 創建水印文字項
            val watermarkNameItem = createWaterMarkNameItem(names, name)
            // 如果水印文字項不為空，則設置文字
            if (watermarkNameItem != null) {
                // setDefaultName and setAttribString both get the resolved name. The saved
                // TextItemAttrib is attached and registered as saver client before the bounds are
                // updated.
                watermarkNameItem.setDefaultName(name)
                watermarkNameItem.itemAttrib = watermarkViewModel?.getTextAttrib(names.id)
                (watermarkNameItem.itemAttrib as? TextItemAttrib)?.let { layoutItem ->
                    watermarkViewModel?.setWaterMarkItemSaverClient(names.id, names.kind.code, layoutItem)
                }
                watermarkNameItem.setAttribString(name)
                watermarkNameItem.updateBounds()
                // Reads the attrib a third time. A valid one restyles the item without history, an
                // invalid one is replaced by a fresh TextItemAttrib, and with none the item keeps
                // the style from createWaterMarkNameItem.
                val savedAttrib = watermarkViewModel?.getTextAttrib(names.id)
                if (savedAttrib != null) {
                    if (savedAttrib.isValid) {
                        TextStyleHelper.applyStyle(watermarkNameItem, context!!, savedAttrib, recordHistory = false)
                    } else {
                        TextStyleHelper.applyStyle(watermarkNameItem, context!!, TextItemAttrib(), recordHistory = false)
                    }
                    // applyDefaultWatermark runs on both paths, after any style has been applied.
                    watermarkNameItem.applyDefaultWatermark()
                } else {
                    watermarkNameItem.applyDefaultWatermark()
                }
                // attachTextItem adds the item only while photoContainer is set.
                attachTextItem(names, watermarkNameItem)
            } else {
                // 記錄錯誤日誌
                logError("createWaterMarkText fail 2")
            }
        }
    }

    /**
     * 處理社交單元值
     *
     * @param social 社交單元
     */
    private fun processSocialItemValue(social: WaterMarkMixedItem) {
        // 獲取社交單元的屬性
        val socialAttrib = watermarkViewModel?.getTextStyleAttrib(social.id)
        // 從屬性中獲取用戶名
        var userName = socialAttrib?.text ?: ""
        // 如果用戶名為空，則使用默認用戶名
        if (userName.isEmpty()) {
            // Same fallback as for text: the saved text first, then the grid entry's name.
            userName = social.name
        }
        // 用戶名為空時，啟動協程添加文字項
        if (userName.isNullOrEmpty()) {
            // With neither text available, a blank text item opens the host's text editor instead
            // of a social item being built.
            photoContainer?.let { editorContainer ->
                launch {
                    val textItem = WaterMarkUtils.createTextItem(
                        context!!,
                        "",
                        editorContainer.canvasView.layoutParams.width,
                        editorContainer.canvasView.layoutParams.height
                    )
                    addTextItemAsync(textItem).await()
                }
            }
        } else {
            // 創建社交單元
            val item = createWaterMarkSocial(social)
            // 如果社交單元不為空，則設置用戶名和樣式
            if (item != null) {
                // Sets the resolved user name first. Alpha comes from the saved attrib, or 255
                // when there is none.
                item.updateText(userName)
                val itemInfo = watermarkViewModel?.getTextStyleAttrib(social.id)
                item.alpha = itemInfo?.alpha ?: 255
                if (itemInfo != null) {
                    TextStyleHelper.applyStyle(item, context!!, itemInfo, recordHistory = false)
                }
                // Style and alpha are set before the watermark is applied and before the saver
                // client is registered with getTextAttrib.
                item.applyWatermarkWithListener(true, social.id, null)
                // The view model receives style changes of this item.
                item.styleListener = watermarkViewModel
                watermarkViewModel?.setWaterMarkItemSaverClient(social.id, social.kind.code, item.getTextAttrib())
                attachSocialItem(social, item)
            } else {
                // 記錄錯誤日誌
                logError("createWaterMarkSocial fail 2")
            }
        }
    }

    private fun logError(s1: String) {
        // Wraps the message in a Throwable because AppLogger.logError takes one; the Throwable
        // also captures the current stack trace.
        AppLogger.logError(Throwable("logError=>$s1"))
    }

    internal suspend fun addTextItemAsync(textItem: TextItem): Deferred<EditTextEvent> {
        // Hands the listener a continuation. Per WatermarkListener.addTextItem, it is resumed with
        // how the editor closed. Callers here await the returned Deferred inside their own launch.
        return CoroutineHelper.asyncWithCallback(coroutineContext) { _: CoroutineContext, cont: Continuation<EditTextEvent> ->
            listener?.addTextItem(textItem, cont, false, ItemType.Text)
        }
    }

    private fun processLogoItemClick(item: WaterMarkImageItem) {
        val imagePath = item.imagePath
        // A grid entry whose image file still exists is applied directly without saving the bitmap
        // again. A null, empty or missing path asks the host to pick an image.
        if (!imagePath.isNullOrEmpty() && File(imagePath).exists()) {
            launch {
                applyLogoWatermark(item, item.imagePath, false)
            }
        } else {
            // When no listener is attached, nothing happens and pendingLogoItem is left unchanged.
            listener?.run {
                pendingLogoItem = item
                pickLogoImage()
            }
        }
    }

    /**
     * Builds the four grid lists. Each is titled with its kind code, gets its own new event
     * channel, and is handed the shared itemTypeChannel through setScope. Runs on each
     * onCreateView, so a new view gets new grid instances.
     */
    private fun initFragmentMap() {
        // 创建原始水印网格项目列表的实例
        val originalGridFragment = FragmentWaterMarkGridItemList.newInstance().apply {
            this.setTitle(WaterMarkKind.Default.code)
            this.setChannel(Channel())
            this.setScope(itemTypeChannel)
        }
        gridFragments[WaterMarkKind.Default] = originalGridFragment

        // 创建 Logo 水印网格项目列表的实例
        val logoGridFragment = FragmentWaterMarkGridItemList.newInstance().apply {
            this.setTitle(WaterMarkKind.Top.code)
            this.setChannel(Channel())
            this.setScope(itemTypeChannel)
        }
        gridFragments[WaterMarkKind.Top] = logoGridFragment

        // 创建名字水印网格项目列表的实例
        val nameGridFragment = FragmentWaterMarkGridItemList.newInstance().apply {
            this.setTitle(WaterMarkKind.Center.code)
            this.setChannel(Channel())
            this.setScope(itemTypeChannel)
        }
        gridFragments[WaterMarkKind.Center] = nameGridFragment

        // 创建社交水印网格项目列表的实例
        val socialGridFragment = FragmentWaterMarkGridItemList.newInstance().apply {
            this.setTitle(WaterMarkKind.Left.code)
            this.setChannel(Channel())
            this.setScope(itemTypeChannel)
        }
        gridFragments[WaterMarkKind.Left] = socialGridFragment
    }


    /**
     * 顯示指定的網格碎片。
     *
     * @param fragment 要顯示的網格碎片。
     */
    private fun showGridFragment(fragment: FragmentWaterMarkGridItemList) {
        // 將選擇通道交給碎片。
        fragment.setSelectionChannel(selectionChannelFlow)

        // 更新 UI 以顯示碎片。
        childFragmentManager
            .beginTransaction()
            .replace(R.id.wmContent, fragment)
            .commit()
    }


    private fun setupViewListeners() {
        // Without a root ViewGroup, none of the listeners and no starting tab are set.
        val root = containerView ?: return
        // Each tab view is stored as both key and value. All four must be registered before the
        // first selectTabView call below.
        clickableViews[root.findViewById<TextView>(R.id.wmOriginal)] = root.findViewById<TextView>(R.id.wmOriginal)
        clickableViews[root.findViewById<TextView>(R.id.wmLogo)] = root.findViewById<TextView>(R.id.wmLogo)
        clickableViews[root.findViewById<TextView>(R.id.wmName)] = root.findViewById<TextView>(R.id.wmName)
        clickableViews[root.findViewById<TextView>(R.id.wmSocial)] = root.findViewById<TextView>(R.id.wmSocial)
        // The first tab's label is set here in code, replacing the layout's text.
        root.findViewById<TextView>(R.id.wmOriginal).text = "Brandly"
        root.findViewById<TextView>(R.id.wmOriginal).setOnClickListener(
            View.OnClickListener { v ->
                if (selectTabView(v)) {
                    // A tab switch happens only when selectTabView accepts the view. Then the
                    // kind, the shown grid and the delete button are updated, in that order.
                    currentItemType = WaterMarkKind.Default
                    showGridFragment(gridFragments[WaterMarkKind.Default]!!)
                    setSelectedItemType(WaterMarkKind.Default)
                }
            })
        root.findViewById<TextView>(R.id.wmLogo).setOnClickListener(
            View.OnClickListener { v ->
                if (selectTabView(v)) {
                    currentItemType = WaterMarkKind.Top
                    showGridFragment(gridFragments[WaterMarkKind.Top]!!)
                    setSelectedItemType(WaterMarkKind.Top)
                }
            })
        root.findViewById<TextView>(R.id.wmName).setOnClickListener(
            View.OnClickListener { v ->
                if (selectTabView(v)) {
                    currentItemType = WaterMarkKind.Center
                    showGridFragment(gridFragments[WaterMarkKind.Center]!!)
                    setSelectedItemType(WaterMarkKind.Center)
                }
            })
        root.findViewById<TextView>(R.id.wmSocial).setOnClickListener(
            View.OnClickListener { v ->
                if (selectTabView(v)) {
                    currentItemType = WaterMarkKind.Left
                    showGridFragment(gridFragments[WaterMarkKind.Left]!!)
                    setSelectedItemType(WaterMarkKind.Left)
                }
            })

        // Reset before the starting tab is opened; see currentItemType.
        currentItemType = WaterMarkKind.None
        if (lastTabSelection == -1) {
            // Without that flavor, the Default grid opens with wmOriginal highlighted, and a show
            // event for that tab is reported.
            if (!WatermarkRepository.isBiznyFlavor()) {
                showGridFragment(
                    gridFragments[WaterMarkKind.Default]!!
                )
                setSelectedItemType(WaterMarkKind.Default)
                root.findViewById<TextView>(R.id.wmOriginal).visibility = View.VISIBLE
                selectTabView(root.findViewById<TextView>(R.id.wmOriginal))
                WatermarkStats(
                    StatsState.instance.getFeature(),
                    StatsState.instance.getMode(),
                    watermark = ReportAction.Show.value,
                    tab = ReportAction.OriginalTab.value
                ).reportAsync()
            } else {
                // In this flavor the Left grid opens and the wmSocial tab is highlighted, while
                // wmOriginal is still made visible.
                showGridFragment(
                    gridFragments[WaterMarkKind.Left]!!
                )
                setSelectedItemType(WaterMarkKind.Left)
                root.findViewById<TextView>(R.id.wmOriginal).visibility = View.VISIBLE
                selectTabView(root.findViewById<TextView>(R.id.wmSocial))
                GridEditdetailWatermark(
                    GridFinalSaveInfoc.toSourceCode(AppState.entrySource),
                    ReportAction.Show.value,
                    ReportAction.SocialTab.value
                ).reportAsync()
                WatermarkEvent(
                    StatsContext.source,
                    StatsContext.function,
                    watermark = ReportAction.Show.value,
                    tab = ReportAction.SocialTab.value
                ).reportAsync()
            }
        } else {
            WatermarkRepository.isBiznyFlavor()
        }
        // Close dismisses through the listener and reports the close to three stats events.
        // Confirm at wmConfirm dismisses without reporting.
        root.findViewById<IconFontTextView>(R.id.wmClose).setOnClickListener(
            View.OnClickListener { v ->
                if (listener != null) {
                    listener!!.onEditDismissed()
                }
                GridEditdetailWatermark(
                    GridFinalSaveInfoc.toSourceCode(AppState.entrySource),
                    ReportAction.Close.value
                ).reportAsync()
                WatermarkEvent(
                    StatsContext.source,
                    StatsContext.function,
                    watermark = ReportAction.Close.value
                ).reportAsync()
                WatermarkStats(
                    StatsState.instance.getFeature(),
                    StatsState.instance.getMode(),
                    watermark = ReportAction.Close.value
                ).reportAsync()
            })
        root.findViewById<IconFontTextView>(R.id.wmConfirm).setOnClickListener(
            View.OnClickListener { v ->
                if (listener != null) {
                    listener!!.onEditDismissed()
                }
            })

        root.findViewById<ImageView>(R.id.wmDelete).setOnClickListener(
            View.OnClickListener { v: View? ->
                if (currentItemType == WaterMarkKind.Default) {
                    return@OnClickListener
                }
                enterDeleteMode()
            })
        // Ends delete mode for the current tab's grid.
        root.findViewById<TextView>(R.id.wmDeleteDone).setOnClickListener(
            View.OnClickListener { v: View? -> exitDeleteMode() })

        // 加载时拦截点击
        root.findViewById<ConstraintLayout>(R.id.wmLoadingLogo).setOnClickListener(
            View.OnClickListener { v: View? -> })
    }

    /**
     * Shows the delete button only for Top when its grid reports a split grid, and for Center when
     * its grid is in replace mode. It is hidden for Default and Left. e_ must be one of the four
     * kinds with a grid, or the !! lookup throws.
     */
    private fun setSelectedItemType(e_: WaterMarkKind) {
        val fragment = gridFragments[e_]!!
        if (e_ is WaterMarkKind.Default) {
            containerView?.findViewById<ImageView>(R.id.wmDelete)?.visibility = View.INVISIBLE
        } else if (e_ is WaterMarkKind.Top) {
            containerView?.findViewById<ImageView>(R.id.wmDelete)?.visibility =
                (if (fragment.isSplitGrid()) View.VISIBLE else View.INVISIBLE)
        } else if (e_ is WaterMarkKind.Center) {
            containerView?.findViewById<ImageView>(R.id.wmDelete)?.visibility =
                (if (fragment.isReplaceMode()) View.VISIBLE else View.INVISIBLE)
        } else if (e_ is WaterMarkKind.Left) {
            containerView?.findViewById<ImageView>(R.id.wmDelete)?.visibility = View.INVISIBLE
        }
    }

    /**
     * Only Top, Center and Left have a delete mode; each one shows the grid's delete mode and the
     * wmDeleteDone button. With Default or None nothing happens.
     */
    private fun enterDeleteMode() {
        val itemType = currentItemType
        if (itemType == WaterMarkKind.Top) {
            gridFragments[WaterMarkKind.Top]!!.showDeleteMode()
            (findCachedView(R.id.wmDeleteDone) as TextView).visibility = View.VISIBLE
        } else if (itemType == WaterMarkKind.Center) {
            gridFragments[WaterMarkKind.Center]!!.showDeleteMode()
            (findCachedView(R.id.wmDeleteDone) as TextView).visibility = View.VISIBLE
        } else if (itemType == WaterMarkKind.Left) {
            gridFragments[WaterMarkKind.Left]!!.showDeleteMode()
            (findCachedView(R.id.wmDeleteDone) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * The reverse of enterDeleteMode: hides the grid's delete mode and sets wmDeleteDone to GONE.
     */
    private fun exitDeleteMode() {
        val itemType = currentItemType
        if (itemType == WaterMarkKind.Top) {
            gridFragments[WaterMarkKind.Top]!!.hideDeleteMode()
            (findCachedView(R.id.wmDeleteDone) as TextView).visibility = View.GONE
        } else if (itemType == WaterMarkKind.Center) {
            gridFragments[WaterMarkKind.Center]!!.hideDeleteMode()
            (findCachedView(R.id.wmDeleteDone) as TextView).visibility = View.GONE
        } else if (itemType == WaterMarkKind.Left) {
            gridFragments[WaterMarkKind.Left]!!.hideDeleteMode()
            (findCachedView(R.id.wmDeleteDone) as TextView).visibility = View.GONE
        }
    }


    /**
     * The lookup is not forced, so a kind without a grid, such as None, does nothing. Scattered is
     * sent without waiting.
     */
    private fun resetGridItems(e_: WaterMarkKind) {
        val fragment = gridFragments[e_]
        if (fragment != null) {
            fragment.eventChannel?.trySend(WaterMarkLayout.Scattered)
        }
    }

    /**
     * Returns true only when view is one of the registered tabs, the context is present, and the
     * host exists and is not finishing. Only then is selectedView updated.
     */
    private fun selectTabView(view: View): Boolean {
        var reset = false
        if (context != null) {
            val host = hostActivity
            if (host != null) {
                if (host.isFinishing) {
                    return false
                }
                // Recolours every tab on each call: the match gets aqua and all others white, so
                // exactly one tab is highlighted. With a view that is not a tab, all turn white
                // and false is returned.
                for (entry in clickableViews.entries) {
                    if (entry.key === view) {
                        reset = true
                        selectedView = view
                    }
                    val textView: View = entry.key
                    if (textView is TextView) {
                        if (textView === view) {
                            textView.setTextColor(context!!.resources.getColor(R.color.pg_aqua_300))
                            continue
                        }
                        textView.setTextColor(context!!.resources.getColor(R.color.pg_white))
                    }
                }
            }
        }
        return reset
    }


    override fun selectLogoWatermark(imagePath: String) {
        // The overlay covers the panel while the logo is applied. Its empty click listener
        // consumes taps so nothing beneath it gets clicked.
        containerView?.findViewById<ConstraintLayout>(R.id.wmLoadingLogo)?.visibility = View.VISIBLE
        containerView?.findViewById<ConstraintLayout>(R.id.wmLoadingLogo)?.setOnClickListener(
            View.OnClickListener { v1: View? -> })
        launch {
            // Runs applyLogoWatermark with saveBitmap true. The overlay is hidden after it
            // returns, which happens at once when there is no pending logo item.
            async {
                applyLogoWatermark(pendingLogoItem, imagePath, true)
            }.await()
            containerView?.findViewById<ConstraintLayout>(R.id.wmLoadingLogo)?.visibility = View.GONE
        }
    }

    private suspend fun applyLogoWatermark(
        logoItem: WaterMarkImageItem?,
        imagePath: String?,
        saveBitmap: Boolean
    ) {
        // Nothing is applied without a logo item or a canvas container.
        if (logoItem == null) return
        val container = photoContainer ?: return
        // A null path is stored as an empty string.
        logoItem.imagePath = imagePath ?: ""
        val item = watermarkViewModel?.getAlphaAttrib(logoItem.id)
        // 复制一份属性，避免修改缓存中的对象
        var logoAttrib: ItemAttrib? = null
        if (item != null) {
            val gson = Gson()
            // The copy comes from a Gson toJson/fromJson round trip into item.javaClass, so it
            // keeps the saved attrib's runtime class and its fields are copied, not shared.
            logoAttrib = gson.fromJson(gson.toJson(item), item.javaClass)
        }
        val waterMarkItem =
            createWatermarkItem(logoItem, WaterMarkKind.Top, container, logoAttrib, saveBitmap)
        if (waterMarkItem != null) {
            val attrib = waterMarkItem.itemAttrib
            if (attrib != null && attrib is AlphaItemAttrib) {
                watermarkViewModel?.setWaterMarkItemAlphaSaverClient(logoItem.id, logoItem.kind.code, attrib)
            }
        }
        if (waterMarkItem != null) {
            // Alpha comes from the cached attrib, or 255 when none is saved.
            waterMarkItem.alpha = if (item != null) item.alpha else 255
        }

        addWatermarkItem(waterMarkItem)
        // Only a freshly picked image is saved. The returned path replaces imagePath, so the next
        // click finds the file and takes the direct path in processLogoItemClick. The logo grid is
        // then cleared and restacked. Without a view model the path becomes an empty string.
        if (saveBitmap) {
            if (waterMarkItem != null) {
                val bitmap = waterMarkItem.sourceBitmap
                if (bitmap != null) {
                    val route =
                        watermarkViewModel?.saveLogoBitmap(logoItem.id, bitmap) ?: ""
                    logoItem.imagePath = route
                    val logoFragment = gridFragments[WaterMarkKind.Top]
                    if (logoFragment != null) {
                        logoFragment.clearItems()
                        logoFragment.eventChannel?.trySend(WaterMarkLayout.Stacked)
                    }
                }
            }
            // Updates the delete button after the refresh, since its state depends on the Top
            // grid's split state.
            setSelectedItemType(WaterMarkKind.Top)
        }
    }


    private fun togglePremiumRequest() {
        // Picks the scene byte from the current tab: 45 for Top, 36 for Center, and 64 for any
        // other kind, including None before a tab is tapped.
        val scene = if (currentItemType == WaterMarkKind.Top)
            45
        else if (currentItemType == WaterMarkKind.Center)
            36
        else
            64
        // Skipped when isFragmentUnusable() is true. Otherwise the dialog activity starts with
        // premiumRequestCode from the arguments.
        if (isFragmentUnusable()) {
            return
        }
        MainProcessPremiumDialogActivity.start(
            activity, premiumRequestCode, scene.toByte(), 99.toByte(),
            "com.pg.watermark", false
        )
    }

    /**
     * Every premium gate in monitorClick goes through here.
     */
    private fun showPremiumDialog() {
        togglePremiumRequest()
    }

    private fun checkPremiumState() {
    }

    /**
     * Caches findViewById results per id. A null lookup is not stored, so it is retried on the next call.
     * Returns null when there is no view. The cache is cleared in onDestroyView so no view from an
     * old hierarchy is returned.
     */
    fun findCachedView(viewId: Int): View? {
        // The cache map is created on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            // getView() is null before onCreateView returns and after onDestroyView, so lookups at
            // those times give null.
            view = getView()
            if (view != null) {
                view = view.findViewById<View?>(viewId)
                if (view != null) viewCache!![viewId] = view
            } else {
                return null
            }
        }
        return view
    }

    /**
     * Empties the map but keeps it, so findCachedView does not need to create it again.
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels mainScope. This stops the click, data-ready and text-update loops and any logo
        // or text-editor coroutines still running.
        cancel()
    }

    override fun onPlaybackStateChanged(state: EditorCallback.PlaybackState) {
    }

    /**
     * Both isPreviewOnly and isSavePending always return false.
     */
    fun isPreviewOnly(): Boolean {
        return false
    }

    fun isSavePending(): Boolean {
        return false
    }

    /**
     * 把文字水印加到畫布上。
     *
     * @param topItem 被點擊的文字水印數據。
     * @param bottomItem 要添加的 WaterMarkNameItem。
     */
    private fun attachTextItem(topItem: WaterMarkNamedItem?, bottomItem: WaterMarkNameItem) {
        // Returns without adding when the clicked entry is null or no canvas container is
        // attached.
        if (topItem == null || photoContainer == null) return
        addWatermarkItem(bottomItem)
    }

    /**
     * 把社交水印加到畫布上。
     *
     * @param socialItem 被點擊的社交水印數據。
     * @param waterMarkItem 要添加的 WaterMarkSocialItem。
     */
    private fun attachSocialItem(socialItem: WaterMarkMixedItem?, waterMarkItem: WaterMarkSocialItem) {
        // Same guard as attachTextItem: a null entry or a missing canvas container adds nothing.
        if (socialItem == null || photoContainer == null) return
        addWatermarkItem(waterMarkItem)
    }

    /**
     * Callbacks the host activity implements. onAttach stores the listener only when the context
     * implements this interface.
     */
    interface WatermarkListener {
        fun onWatermarkInfoChanged(watermarkInfo: WatermarkInfo?)
        fun onWatermarkAdded()
        /**
         * Called by both the close and the confirm buttons.
         */
        fun onEditDismissed()

        /** Opens the text editor on a new text item; cont is resumed with how the editor closed. */
        fun addTextItem(textItem: TextItem, cont: Continuation<EditTextEvent>, recordHistory: Boolean, itemType: ItemType)

        /** Opens the text editor on item (a watermark's text); cont is resumed with how the editor closed. */
        fun onAwaitResult(item: com.bravonex.app.release.item.EditableItem, cont: Continuation<EditTextEvent>, recordHistory: Boolean, itemType: ItemType)

        /** Lets the user pick the logo image; the path comes back through selectLogoWatermark. */
        fun pickLogoImage()
    }
}
