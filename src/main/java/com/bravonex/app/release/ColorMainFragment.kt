/*
 * Hosts a colour-picker panel that swaps a basic background-colour page and a full custom picker
 * into its color_content container, and offers a radius slider for text items. onCreateView
 * inflates the layout, wires the tabs and slider in setupViews, and starts two coroutines on the
 * fragment's main-thread scope: one waits for the first purchase result, and the other turns each
 * value from colorPageState into a request for the custom page. updateCustomizeState chooses
 * between a one-time promotion dialog, switching to the full picker, forwarding on
 * customPageState, and a purchase dialog. Child pages are created once and cached in pages, and
 * cancelling job in onDestroy stops all launched work.
 */
package com.bravonex.app.release

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.bravonex.app.R
import com.bravonex.app.async.suspendAsync
import com.bravonex.app.iab.PurchaseInfo
import com.bravonex.app.resources.PurchaseManager
import com.bravonex.baselib.common.CommonBaseFragment
import com.bravonex.baselib.dialogs.DialogTemplate02
import com.bravonex.baselib.util.BooleanArgumentDelegate
import com.bravonex.baselib.util.IntArgumentDelegate
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.settings.PrefSettings
import com.bravonex.app.iab.PremiumService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

class ColorMainFragment : CommonBaseFragment(), CoroutineScope {

  /**
   * Set only when the host context is a FragmentActivity; the slider listener reads the activity
   * through getActivity() rather than through this field.
   */
  private var activity: FragmentActivity? = null
  /**
   * Read in setupViews to choose between the colour title row and the radius row, so it must be
   * set before the view is created.
   */
  var showBgRadiusAdjust by BooleanArgumentDelegate(false)

  private var rootView: ViewGroup? = null

  private var purchaseInfo: PurchaseInfo? = null
  /**
   * Initial slider position, in the slider's 0 to 100 range.
   */
  var radiusPercent by IntArgumentDelegate(0)
  /**
   * Colour target mode: the radius slider edits only when this equals 1, and the bg page receives
   * the value only when it is first built.
   */
  private var selectedColor: Int = 0

  private var job = Job()

  /**
   * Main.immediate runs launched blocks at once when already on the main thread, and the shared
   * job lets onDestroy cancel every coroutine started here.
   */
  override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job

  override fun onAttach(context: Context) {
    super.onAttach(context)
    (context as? FragmentActivity)?.let {
      activity = it
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger.e("onCreate")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    rootView = inflater.inflate(R.layout.color_picker_main_layout, container, false) as? ViewGroup
    setupViews()
    // The result is stored in purchaseInfo, but updateCustomizeState reads premium state from
    // PremiumService instead.
    launch {
      purchaseInfo = getIABResultAsync(this@ColorMainFragment).await()
    }
    launch {
      // Suspends until the bg page sends on colorPageState. The value itself is ignored, since
      // each one only asks for the custom page, and the loop ends only when the job is cancelled
      // or the channel closes.
      for (state in colorPageState) {
        updateCustomizeState(
          show = true,
          fromChannel = true
        )
      }
    }
    return rootView
  }

  private fun setupViews() {
    // Shadows the nullable field so the rest can use a non-null view, and returns early if
    // inflation did not yield a ViewGroup.
    val rootView: ViewGroup = rootView ?: return
    if (showBgRadiusAdjust) {
      rootView.findViewById<ConstraintLayout>(R.id.bgColorTitleMain)?.visibility = View.GONE
      rootView.findViewById<ConstraintLayout>(R.id.bgRadiusMain)?.visibility = View.VISIBLE
    } else {
      rootView.findViewById<ConstraintLayout>(R.id.bgColorTitleMain)?.visibility = View.VISIBLE
      rootView.findViewById<ConstraintLayout>(R.id.bgRadiusMain)?.visibility = View.GONE
    }

    // The bg page is shown first, and the same cached instance is reused when the Color tab is
    // tapped again.
    childFragmentManager.beginTransaction()
      .replace(R.id.color_content, getBgColorPage())
      .commit()
    rootView.findViewById<TextView>(R.id.titleColor).setOnClickListener {
      childFragmentManager.beginTransaction()
        .replace(R.id.color_content, getBgColorPage())
        .commit()
      rootView.findViewById<TextView>(R.id.titleColor)
        .setTextColor(rootView.context.resources.getColor(R.color.pg_aqua_300))
      rootView.findViewById<TextView>(R.id.titleCustomized)
        .setTextColor(rootView.context.resources.getColor(R.color.pg_white))
    }

    // Tapping either the Customized tab or its premium badge goes through the same premium check.
    rootView.findViewById<TextView>(R.id.titleCustomized).setOnClickListener {
      this.updateCustomizeState(show = true, fromChannel = false)
    }

    rootView.findViewById<ImageView>(R.id.titleCustomizedPremium).setOnClickListener {
      this.updateCustomizeState(show = true, fromChannel = false)
    }

    val slider = rootView.findViewById<SeekBar>(R.id.radiusSeekBar)
    slider.progress = radiusPercent
    slider.keyProgressIncrement = 1
    slider.max = 100
    slider.tag = "bgRadius"
    rootView.findViewById<SeekBar>(R.id.radiusSeekBar)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only mode 1 edits a text background, and other modes ignore slider moves. Because
        // fromUser is not checked, programmatic moves count too.
        if (selectedColor != 1) return
        val activity = this@ColorMainFragment.getActivity()
        if (activity is CanvasViewProvider) {
          val canvasView = activity.getCanvasView()
          val selected = canvasView?.selectedItem
          if (selected == null || selected !is TextItem) return
          // The value is both remembered in settings and applied to the selected item, and then
          // the canvas is redrawn to show it.
          PrefSettings.instance.lastTextBgRadiusValue = progress
          selected.bgRadius = progress
          activity.getCanvasView()?.invalidate()
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {
      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {
      }
    })
  }

  private fun updateCustomizeState(show: Boolean, fromChannel: Boolean) {
    val premium = PremiumService.getIns()
    val premiumInfo = premium.premiumPayInfo
    // Both flags must be true; for example, isPremium true with isSubscribed false falls through
    // to the show branch.
    val isSubscribed = premiumInfo.isPremium && premiumInfo.isSubscribed
    when {
      isSubscribed -> {
        if (!AppPreferences.getInstance().isShownCustomColorPickerPromotion) {
          // Marked before the dialog shows, so the promotion appears at most once. Its button
          // re-enters with show=false, which now takes the else branch and opens the full picker.
          AppPreferences.getInstance().markShownCustomColorPickerPromotion()
          val dialog = DialogTemplate02.Builder()
            .setTitle(R.string.color_picker_customize_title)
            .setContent(R.string.color_picker_customize_content)
            .setImage(R.drawable.background_edit_dialogue)
            .setPositiveButton(R.string.resultpage_card_sky_cta, DialogInterface.OnClickListener { dialog, _ ->
              dialog?.dismiss()
              updateCustomizeState(false, false)
            })
            .setBackground(R.drawable.premium_gradient_cta_bg_r2dp)
            .setCancelListener(DialogInterface.OnCancelListener { })
          dialog.show(childFragmentManager, "COLOR_PREMIUM")

          GridPremiumPlanEvent.report(1, 58, "", 99)
          PremiumPlanEvent.send(1,  58, "", 99)
          VidoPremiumPlanEvent.report(1, 58, "", 99)
        } else {
          // Requests that arrive from colorPageState are forwarded on customPageState instead of
          // swapping pages here.
          if (fromChannel) {
            // customPageState is a rendezvous channel, so trySend() drops the value unless a
            // receiver is already waiting.
            customPageState.trySend(1)
          } else {
            // Swaps in the cached full picker and highlights the Customized tab in place of the
            // Color tab.
            childFragmentManager.beginTransaction()
                .replace(R.id.color_content, getFullColorPage())
                .commit()
            rootView?.let {
              it.findViewById<TextView>(R.id.titleCustomized).setTextColor(it.context.resources.getColor(R.color.pg_aqua_300))
              it.findViewById<TextView>(R.id.titleColor).setTextColor(it.context.resources.getColor(R.color.pg_white))
            }
          }

        }
      }
      // Reached only for non-subscribers; with show=false, as passed from the dialog callbacks,
      // nothing happens.
      show -> {
        showPurchaseDialog()
      }
    }
  }

  fun setSelectedColor(selectedColor: Int) {
    this.selectedColor = selectedColor
  }

  /**
   * FragmentBgList's setters: text mode shows the radius row, the mode is the colour target, and
   * the channel is the one the "+" cell feeds (customPageState), which opens the full picker.
   */
  fun setMode(mode: Int) = setSelectedColor(mode)

  fun setTextMode(textMode: Boolean) {
    showBgRadiusAdjust = textMode
  }

  /**
   * Replaces customPageState, so later forwards from updateCustomizeState go to this channel.
   */
  fun setColorChannel(channel: Channel<Int>) {
    customPageState = channel
  }

  private var recentColors: List<Int>? = null
  private var colorInfo: Any? = null

  fun setRecentColors(colors: List<Int>?) {
    this.recentColors = colors
  }

  fun setColorInfo(info: Any?) {
    this.colorInfo = info
  }

  private fun showPurchaseDialog() {
    // Marking the promotion here means a user who later subscribes goes straight to the full
    // picker, without the promotion dialog.
    AppPreferences.getInstance().markShownCustomColorPickerPromotion()
    val dialog = DialogTemplate02.Builder()
      .setTitle(R.string.color_picker_customize_title)
      .setContent(R.string.color_picker_customize_content)
      .setImage(R.drawable.background_edit_dialogue)
      .setPositiveButton(R.string.filtertrial_promote_cta, DialogInterface.OnClickListener { _, _ ->
        showPremiumDialog()
      })
      .setBackground(R.drawable.premium_gradient_cta_bg_r2dp)
      .setCancelListener(DialogInterface.OnCancelListener { })
    dialog.show(childFragmentManager, "COLOR_PREMIUM")
    GridPremiumPlanEvent.report(1, 58, "", 99)
  }

  private fun showPremiumDialog() {
    val callback: PremiumDialogHelper.PremiumCallback = object : PremiumDialogHelper.PremiumCallback {
      override fun onAccept() {
        // Re-checks the subscription with show=false: this opens the full picker if the user is
        // now subscribed, and otherwise does nothing.
        updateCustomizeState(false, false)
      }

      override fun onCancel() {}
    }
    PremiumDialogHelper.showPremiumDialog(
        58, 99, "com.pg.color.customized", callback,
      false, childFragmentManager)
  }

  /**
   * Each page fragment is built once per ColorMainFragment and reused across replace transactions.
   */
  private val pages = hashMapOf<PageType, CommonBaseFragment>()
  /**
   * Unbuffered channel handed to the bg page, whose receiver is the loop started in onCreateView.
   */
  val colorPageState = Channel<Int>()
  private fun getBgColorPage(): CommonBaseFragment {
    if (!pages.containsKey(PageType.BgColorPage2)) {
      pages[PageType.BgColorPage2] = FragmentBgColor().also {
        // The mode is read from selectedColor only here, so later setSelectedColor calls do not
        // reach an existing page.
        it.setMode(selectedColor)
        it.setColorChannel(colorPageState)
      }
    }
    return pages[PageType.BgColorPage2]!!
  }

  var customPageState = Channel<Int>()
  private fun getFullColorPage(): CommonBaseFragment {
    if (!pages.containsKey(PageType.FullColorPage)) {
      pages[PageType.FullColorPage] = FullColorPickerFragment()
    }
    return pages[PageType.FullColorPage]!!
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    Logger.e("onResume")
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onPause() {
    super.onPause()
    Logger.e("onPause")
  }

  override fun onDestroy() {
    super.onDestroy()
    Logger.e("onDestroy")
    // Cancels both coroutines from onCreateView, including the channel loop.
    job.cancel()
  }

  // Resolves with the first purchase result and then stops observing.
  private suspend fun getIABResultAsync(lifecycleOwner: LifecycleOwner): Deferred<PurchaseInfo> {
    return suspendAsync(Dispatchers.IO) { _, continuation: Continuation<PurchaseInfo> ->
      lateinit var observer: Observer<PurchaseInfo>
      observer = Observer<PurchaseInfo> {
        try {
          // LiveData may deliver several values, and resuming an already resumed continuation
          // throws IllegalStateException, which this catch swallows.
          continuation.resume(it)
        } catch (e: Exception) {
        }
        // LiveData requires removeObserver on the main thread, so the removal is posted to
        // Dispatchers.Main.
        GlobalScope.launch(Dispatchers.Main) {
          PurchaseManager.getPurchaseLiveData().removeObserver(observer)
        }
      }
      // observe must also be called on the main thread, so registration runs on the fragment's
      // main-dispatcher context. With the fragment as owner, LiveData also drops the observer when
      // the fragment is destroyed.
      launch(this@ColorMainFragment.coroutineContext) {
        PurchaseManager.getPurchaseLiveData()
            .observe(lifecycleOwner, observer)
      }
    }
  }

  /**
   * The sealed objects serve as stable keys for the pages cache.
   */
  sealed class PageType {
    object BgColorPage2 : PageType()

    object FullColorPage : PageType()
  }
}
