/*
 * Shows a full-screen subscription dialog that offers a yearly and a monthly plan, loads their
 * prices from the billing inventory and runs the chosen purchase. Control moves from a
 * connectivity check to billing setup, then to an inventory query on a background thread whose
 * prices pass through updatePrices and updatePriceState into the button texts; button taps launch
 * a purchase whose outcome comes back through iabListener. A successful purchase is sent for
 * server validation, stored, reported and closed by finishPurchaseFlow, which notifies the
 * listener and host and dismisses the dialog. The source type, channel, material id and splash
 * flag must be set before showing, as newInstance does, because they choose the SKU ids and layout
 * and tag the analytics events. The report helpers send each event code twice, once through
 * InfocReporter and once through HiidoReporter, with matching arguments.
 */
package com.bravonex.app.release

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cm.PremiumConfig
import cm.ResultListener
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.firebase.messaging.FirebaseMessaging
import com.bravonex.app.R
import com.bravonex.app.common.CommonInfo
import com.bravonex.app.common.CommonInfoHiido
import com.bravonex.app.common.display.ScreenUtils
import com.bravonex.app.config.RemoteConfig
import com.bravonex.app.iab.IabInventory
import com.bravonex.app.iab.IabManager
import com.bravonex.app.iab.IabResult
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.client.IabVerifyClient
import com.bravonex.app.iab.helper.IabErrorReporter
import com.bravonex.app.iab.helper.IabHelper
import com.bravonex.app.iab.helper.IabHelperBase
import com.bravonex.app.iab.model.IabPurchase
import com.bravonex.app.iab.verify.IabVerifyClientBuilder
import com.bravonex.app.infoc.InfocNetwork
import com.bravonex.app.resources.ResourceManager
import com.bravonex.app.store.event.StoreUpdateEvent
import com.bravonex.baselib.event.EventBus as AppEventBus
import com.bravonex.baselib.bus.event.PremiumDialogDismissedEvent as PremiumDismissEvent
import com.bravonex.baselib.common.IabConfig as IabRequestHandler
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.util.DeviceUtils
import com.bravonex.baselib.dialogs.DialogTemplate02
import com.bravonex.baselib.dialogs.DialogTemplate08
import com.bravonex.baselib.network.NetworkUtils
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.report.InfocReporter
import com.bravonex.baselib.report.SubscribeReport
import com.bravonex.baselib.sns.data.response.iab.IabValidateSubscribeResponse
import com.bravonex.baselib.stats.hiido.HiidoReporter
import com.bravonex.baselib.stats.hiido.SubscribeHiidoReport
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.util.AppSettings
import com.bravonex.baselib.config.Logger as LogUtils
import com.bravonex.baselib.util.analytics.AppsFlyerReporter
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.cloudlib.common.UIUtils
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.regex.Pattern

/**
 * Acts as its own click listener for the plan and detail buttons, so onClick routes by view id
 * instead of wiring each button to its own handler.
 */
class PremiumDlgFragment : DialogFragment(), View.OnClickListener {
    /**
     * Disposed in onDestroyView together with the view references.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Screen id of the entry point; it picks the splash-specific SKU ids in onCreate, decides
     * auto-purchase in onSetupReady and picks the report-type argument in the report helpers.
     */
    private var sourceType: Int = 0
    /**
     * Defaults to 99 when setChannel is never called; passed unchanged as the subscription-type
     * argument of the reports.
     */
    private var channel: Byte = 99
    private var materialId: String? = null
    private var createTime: Long = 0
    private var noNetworkHint: View? = null
    private var backButton: IconFontTextView? = null
    private var titleView: TextView? = null
    /**
     * Holds 12 while a yearly purchase is running and 13 for a monthly one, so onBillingError can
     * report the failure against the right plan; it stays 0 if no purchase was launched.
     */
    private var pendingType = 0
    /**
     * Holds the inventory query; disposed in onDestroy so a late result does not touch a destroyed
     * fragment.
     */
    private var subscribeDisposable: Disposable? = null

    private var selectedPlan = 0 // 0 for default, 1 for Monthly, 2 for Yearly
    /**
     * The currency part of the store price, e.g. "$" for "$4.99"; stays empty until a valid
     * inventory arrives.
     */
    private var monthlyPriceText: String = ""
    private var yearlyPriceText: String = ""
    /**
     * Starts at -1f so refreshPriceViews can tell prices that were never loaded from real ones and
     * keep the placeholder texts.
     */
    private var monthlyPrice = -1f
    private var yearlyPrice = -1f
    /**
     * Built only for the monthly SKU when it has an introductory price, e.g. "$0.99"; shown only
     * on the splash layout.
     */
    private var introPriceText: String? = null
    /**
     * Trial length taken straight from the SKU details; the yearly value is inserted into the
     * yearly title on the non-splash layout.
     */
    private var monthlyPeriod = -1
    private var yearlyPeriod = -1
    private var resultListener: ResultListener? = null
    private var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * Last connectivity state seen by checkNetwork; starting false means the first check made
     * while online runs initBilling.
     */
    private var networkConnected = false
    /**
     * Read from AppSettings in onCreate; 1 auto-starts the yearly purchase and 2 the monthly one
     * once billing is ready, the opposite numbering from selectedPlan.
     */
    private var planType: Int = -1
    //for report
    private var totalViewTime: Long = 0
    /**
     * Set after the first onResume, so the offline report and network dialog appear at most on the
     * first resume.
     */
    private var infoReported = false
    private var resumeTime: Long = 0
    /**
     * pageReady and actionReady are set by reportReady(0) and reportReady(1); the exposure event
     * goes out once both are true, and exposureReported keeps it to a single send.
     */
    private var pageReady = false
    private var actionReady = false
    private var exposureReported = false
    /**
     * Set through setNetworkFlag before the fragment is created; it switches the monthly SKU,
     * skips the header image, changes the price layout, result codes and failure dialog, and
     * suppresses the monthly subscribe reports.
     */
    private var splashMode = false

    private var verifyClient: IabVerifyClient? = null
    private var yearlySkuId: String? = null
    private var monthlySkuId: String? = null

    /**
     * The SKU ids passed to queryInventory; initBilling appends the monthly id first, then the
     * yearly id.
     */
    private val skuIds = ArrayList<String>()

    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var headerImage: ImageView? = null
    /**
     * Read from the arguments bundle in onCreate; when true, a successful purchase applies the
     * premium role rules and turns the watermark preference off.
     */
    private var disableWatermark = true
    private var featureEnabled = true
    /**
     * Set by buildFeatureItems and used as the divisor for the feature tile width, so
     * buildFeatureItems must run before the width is computed.
     */
    private var featureCount = 0

    private var billingHelper: IabHelper? = null

    /**
     * Receives every billing callback from billingHelper; set to null in onDestroy, after the
     * helper has been disposed.
     */
    private var iabListener: IabHelperBase.Listener? = object : IabHelperBase.Listener {
        override fun onBillingError(errorCode: Int, result: IabResult?) {
            // Error code 1 shows the retry-style failure dialog for the plan in progress; any
            // other code gets a generic dialog that shows the numeric code.
            if (errorCode == 1) {
                showResultDialog(2)
            } else {
                showErrorDialog(errorCode)
            }
            IabErrorReporter.report(activity, errorCode)
            reportDialogShown(errorCode)
            // pendingType tells which plan failed, so the failure is reported as yearly (12) or
            // monthly (13); with no purchase started nothing is reported here.
            if (pendingType == 12) {
                reportPurchaseResult(12, false, errorCode)
            } else if (pendingType == 13) {
                reportPurchaseResult(13, false, errorCode)
            }
        }

        override fun onSetupReady() {
            // The price query waits for setup because it goes through billingHelper, which can
            // query only after setup has finished.
            querySkuDetails()
            // Splash entry points skip the button tap and start a purchase right away when
            // planType asks for one; any other planType value only loads prices.
            if (isSplashSource()) {
                when (planType) {
                    1 -> startYearlyPurchase()
                    2 -> startMonthlyPurchase()
                }
            }
        }

        override fun onSetupError() {
            // Setup failure shows the no-network hint and error code -1015, so the user sees why
            // no prices appear.
            setNoNetworkHintVisibility(View.VISIBLE, "IabHelper setup error")
            showErrorDialog(-1015)
            reportDialogShown(-1015)
        }

        override fun onPurchaseProgress(purchase: IabPurchase, flowType: Int, state: Int) {}

        override fun onPurchaseSuccess(result: IabResult, purchase: IabPurchase) {
            // Validation runs asynchronously and its answer does not gate the flow; the purchase
            // is stored and the dialog closed without waiting for it.
            verifyPurchase(purchase.originalJson, purchase.signature)
            val skuId = purchase.sku
            if (!TextUtils.isEmpty(skuId)) {
                val globalPrefMgr = AppPreferences.getInstance()
                // The entry screen that led to the purchase is stored before the plan-specific
                // results are recorded.
                globalPrefMgr.setPremiumSource(sourceType)
                // The SKU id decides which plan's result flag, report code and subscribe reports
                // apply; an id that is neither monthly nor yearly skips them all, but the purchase
                // is still stored below.
                if (IabUtils.isMonthlySubscription(skuId)) {
                    IabUtils.setIabPremiumMonthResult(0x1001)
                    reportPurchaseResult(13, true, 0)
                    activity?.run {
                        val params = LinkedHashMap<String, String>().apply {
                            put("sku", skuId)
                            put("af_revenue", IabUtils.getSkuPrice(skuId))
                        }
                    }
                    AppsFlyerReporter.reportPurchase(sourceType, 2, CommonInfo.getReportType())
                    // Monthly subscribe reports are not sent in splash mode, while the yearly
                    // branch below always sends them.
                    if (!splashMode) {
                        SubscribeReport(
                            1.toByte(),
                            1.toByte(),
                            skuId,
                            0.toByte(),
                            globalPrefMgr.getReportChannel().toByte()
                        ).send()
                        SubscribeHiidoReport(
                            1.toByte(),
                            1.toByte(),
                            skuId,
                            0.toByte(),
                            globalPrefMgr.getReportChannel().toByte()
                        ).send()
                    }
                } else if (IabUtils.isYearlySubscription(skuId)) {
                    IabUtils.setIabPremiumYearResult(0x1001)
                    reportPurchaseResult(12, true, 0)
                    activity?.run {
                        val params = LinkedHashMap<String, String>().apply {
                            put("sku", skuId)
                            put("af_revenue", IabUtils.getSkuPrice(skuId))
                        }
                    }
                    AppsFlyerReporter.reportPurchase(sourceType, 1, CommonInfo.getReportType())
                    SubscribeReport(
                        1.toByte(),
                        2.toByte(),
                        skuId,
                        0.toByte(),
                        globalPrefMgr.getReportChannel().toByte()
                    ).send()
                    SubscribeHiidoReport(
                        1.toByte(),
                        2.toByte(),
                        skuId,
                        0.toByte(),
                        globalPrefMgr.getReportChannel().toByte()
                    ).send()
                }
            }
            // Runs for every successful purchase, whatever the SKU, before the dialog is closed.
            IabManager.getInstance().addPurchase(purchase)
            // Callers that pass false in newInstance keep the watermark and role rules unchanged
            // after buying.
            if (disableWatermark) {
                IabUtils.setPremiumRoleRules()
                AppPreferences.getInstance().setShowWatermark(false)
            }
            finishPurchaseFlow()
            // Resources are reloaded after the dialog has started closing, so content can reflect
            // the new premium state.
            ResourceManager.getInstance().reload("buy new premium")

        }

        override fun onPurchaseFailure(
            result: IabResult,
            purchase: IabPurchase,
            launcherId: Int,
            errorCode: Int
        ) {
        }

        override fun onNetworkChanged(connected: Boolean) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be built here, because verifyPurchase dereferences it with !! when a purchase
        // succeeds.
        verifyClient =
            IabVerifyClientBuilder().build(context)
        // SKU ids are chosen in three steps that overwrite each other: the remote-config defaults,
        // then the splash-source ids, then in splash mode a monthly id from AppSettings, so the
        // last matching step wins.
        yearlySkuId = RemoteConfig.getString(
            "premiumplan", "annual_id",
            "com.bizny.app.premium_annual"
        )
        monthlySkuId = RemoteConfig.getString(
            "premiumplan", "month_id",
            "com.bizny.app.premium_monthly"
        )
        if (isSplashSource()) {
            yearlySkuId = RemoteConfig.getString(
                "premiumplan", "splash_annual_id",
                "com.bizny.app.premium_annual"
            )
            monthlySkuId = RemoteConfig.getString(
                "premiumplan", "splash_month_id",
                "com.bizny.app.premium_monthly"
            )
        }
        if (splashMode) {
            monthlySkuId = AppSettings.getSplashMonthSkuId()
        }
        // Read on every creation, so changing the stored auto-purchase plan affects the next
        // dialog shown.
        planType = AppSettings.getAutoPurchasePlan()
        featureEnabled = DeviceUtils.isSupported()

        // Only the watermark flag is restored from arguments; sourceType, channel, materialId and
        // splashMode live in fields set by newInstance.
        val bundle = arguments
        if (bundle != null) {
            disableWatermark = bundle.getBoolean(
                "PremiumDlgFragment.DisableWatermarkAfterPurchase",
                true
            )
        }

        // Start point for the load time reported once prices and billing are both ready.
        createTime = System.currentTimeMillis()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_premium_dlg, container, false)
        // Views are bound before checkNetwork, because checkNetwork can start billing whose
        // callbacks show the no-network hint and update texts.
        bindViews(fragmentView)
        checkNetwork()
        // Needs the dialog to exist already; DialogFragment creates it before onCreateView.
        setBackKeyListener()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so connectivity changes are only tracked while
        // the dialog is in the foreground.
        registerConnectivityReceiver()
        // Offline on the first resume sends event 45 and offers the Wi-Fi settings dialog.
        if (!InfocNetwork.isConnected(context) && !infoReported) {
            InfocReporter.report(
                45.toByte(),
                sourceType.toByte(),
                materialId,
                channel,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            HiidoReporter.report(
                45.toByte(),
                sourceType.toByte(),
                materialId,
                channel,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            showNetworkErrorDialog()
        }
        infoReported = true
        // Start of the current foreground span; onPause adds the elapsed time to totalViewTime.
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Example: resumed at 10000 ms and paused at 14500 ms adds 4500 ms, which later counts as
        // 4 whole seconds.
        totalViewTime += System.currentTimeMillis() - resumeTime
        unregisterConnectivityReceiver()
    }

    private fun showNetworkErrorDialog() {
        // The positive button reports event 46 and opens Wi-Fi settings; the other button only
        // closes the dialog.
        NetworkUtils.showNetworkErrorDialog(
            context,
            DialogInterface.OnClickListener { dialog, which ->
                InfocReporter.report(
                    46.toByte(),
                    sourceType.toByte(),
                    materialId,
                    channel,
                    CommonInfo.getReportType(),
                    yearlySkuId,
                    monthlySkuId,
                    1.toByte()
                )
                HiidoReporter.report(
                    46.toByte(),
                    sourceType.toByte(),
                    materialId,
                    channel,
                    CommonInfoHiido.getReportType(),
                    yearlySkuId,
                    monthlySkuId,
                    1.toByte()
                )
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // Some devices have no activity for the Wi-Fi settings action, so the failure is
                // logged instead of crashing.
                try {
                    startActivity(intent)
                } catch (exception: Exception) {
                    AppLogger.logException(exception)
                }
            },
            Companion.DismissCancelClickListener
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View references are cleared with the view, while billing and the price query are kept
        // until onDestroy.
        noNetworkHint = null
        backButton = null
        titleView = null
        loadDisposable?.dispose()
        loadDisposable = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The billing helper is disposed before the listener is cleared, so it can no longer call
        // into this fragment.
        if (null != billingHelper) {
            billingHelper!!.dispose()
            billingHelper = null
        }
        if (subscribeDisposable != null) {
            subscribeDisposable!!.dispose()
            subscribeDisposable = null
        }
        // Sends event 42 with the accumulated time; a pause must precede destruction for the last
        // span to be counted.
        reportViewDuration()
        iabListener = null
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // requestFeature has to run before super, because super attaches the content to the dialog
        // window and window features cannot be requested after that.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)

        // White background and MATCH_PARENT size turn the dialog into a full-screen page.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        // The purchase flow returns here, and the helper turns the result into the success or
        // error callbacks of iabListener.
        billingHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    private fun bindViews(contentView: View) {
        contentView.findViewById<View>(R.id.subscription_year_btn)
            ?.setOnClickListener(this)
        contentView.findViewById<View>(R.id.subscription_month_btn)
            ?.setOnClickListener(this)
        contentView.findViewById<View>(R.id.subscribe_detail_btn)?.setOnClickListener(this)

        // The update bar visibility follows a stored setting each time the view is built.
        if (AppSettings.isUpdateBarEnabled()) {
            contentView.findViewById<View>(R.id.update_bar)?.visibility = View.VISIBLE
        } else {
            contentView.findViewById<View>(R.id.update_bar)?.visibility = View.GONE
        }

        // Placeholder texts with a blank instead of a price; bindPriceTexts replaces them once
        // prices are loaded.
        context?.let { ctx ->
            contentView.findViewById<TextView>(R.id.subscription_year_btn_text_1)?.text =
                ctx.getString(R.string.premium_title7, " ")

            contentView.findViewById<TextView>(R.id.subscription_year_btn_text_2)?.text =
                ctx.getString(R.string.premium_subtitle1, " ")

            contentView.findViewById<TextView>(R.id.subscription_month_btn_text_1)?.text =
                "   /" + ctx.getString(R.string.premium_perMonth)
        }

        backButton = contentView.findViewById(R.id.title_back)
        // Uses the same closing path as the back key, so onClosed is sent whichever way the user
        // leaves.
        backButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismissFromBack()
            }
        })
        titleView = contentView.findViewById(R.id.title_label)
        noNetworkHint = contentView.findViewById(R.id.premium_h5_no_network_hint)
        headerImage = contentView.findViewById(R.id.header_image)
        // In splash mode the header keeps its layout image; otherwise a remote header image loads,
        // with the bundled image as fallback.
        if(!splashMode) {
            headerImage?.run {
                if (!TextUtils.isEmpty(PremiumConfig.getHeaderImageUrl())) {
                    Glide.with(context)
                        .load(PremiumConfig.getHeaderImageUrl()).m()
                        .a(com.bumptech.glide.load.b.j.d).h()
                        .a(R.drawable.premium_header)
                        .b(R.drawable.premium_header)
                        .into(this)
                }
            }
        }
        recyclerView = contentView.findViewById(R.id.recycler_view)
        // Feature tiles scroll horizontally in a single row.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView?.run {
            layoutManager = this@PremiumDlgFragment.layoutManager
        }

        val items = buildFeatureItems()
        // Width left after five 8 dp gaps, split evenly between the tiles; e.g. a 1080 px screen
        // at density 3 gives 120 px of gaps and (1080 - 120) / 4 = 240 px per tile.
        val padding = UIUtils.dpToPx(TheApplication.getAppContext().getResources(), 8f) * 5
        val itemSize = (ScreenUtils.getScreenWidth(TheApplication.getAppContext()) - padding) / featureCount

        // Without an attached activity the adapter gets a null image loader and the tiles show no
        // pictures.
        val adapter = PlanAdapter(activity?.let { Glide.with(it) }, itemSize)

        adapter.setItems(items)
        recyclerView?.adapter = adapter
        // The listener never intercepts and ignores its events, so touches behave as without it.
        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    private fun buildFeatureItems(): List<FeatureItem> {
        val items = ArrayList<FeatureItem>()
        // Four tiles are built when a context is present; without one the list stays empty and
        // featureCount becomes 0.
        context?.let { ctx ->
            items.add(FeatureItem(
                ctx.resources.getString(R.string.premium_plan_title1),
                R.drawable.img_watermark))
            items.add(FeatureItem(
                ctx.resources.getString(R.string.premium_plan_title2),
                R.drawable.img_curvetext)
            )
            items.add(FeatureItem(
                ctx.resources.getString(R.string.premium_plan_title3),
                R.drawable.img_font))
            items.add(FeatureItem(
                ctx.resources.getString(R.string.premium_plan_title4),
                R.drawable.img_batch))
        }
        featureCount = items.size
        return items
    }

    private fun setBackKeyListener() {
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                // Back is handled on key-up only and consumed there, so the dialog's default
                // cancel does not run and closing goes through dismissSafely.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        dismissFromBack()
                        return true
                    }
                }
                return false
            }
        })
    }


    /**
     * Runs on each connectivity change seen by checkNetwork, creating a new helper and adding the
     * SKU ids again each time.
     */
    private fun initBilling() {
        monthlySkuId?.let { skuIds.add(it) }
        yearlySkuId?.let { skuIds.add(it) }
        // Marks billing as started; the exposure report waits for the price query to mark the page
        // ready.
        reportReady(1)
        billingHelper = IabHelper(
            activity, iabListener,
            IabRequestHandler()
        )
        // Setup finishes asynchronously, ending in onSetupReady or onSetupError on iabListener.
        billingHelper!!.startSetup()
    }

    private fun querySkuDetails() {
        // queryInventory runs on the io scheduler and the result is handled on the main thread,
        // because it updates views.
        subscribeDisposable = Single.create(SingleOnSubscribe<IabInventory> { emitter ->
            var inv: IabInventory? = null
            if (null != billingHelper) {
                inv = billingHelper!!.queryInventory(null, skuIds)
            }
            // A missing helper or an empty query result becomes an error, unless the subscriber
            // has already gone.
            if (null != inv) {
                emitter.onSuccess(inv)
            } else {
                if (!emitter.isDisposed) {
                    emitter.onError(Throwable("inv is null"))

                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ inv ->
            if(isAdded) {
                updatePrices(inv)
            }
            refreshPriceViews()
            reportReady(0)
        }, {
            // Query failure shows the no-network hint and error code -1014.
            setNoNetworkHintVisibility(View.VISIBLE, "querySkuDetailAsync error")
            showErrorDialog(-1014)
            reportDialogShown(-1014)
        })

    }

    private fun showErrorDialog(errCode: Int) {
        // Returns without showing anything when the fragment is detached, has no fragment manager
        // or its activity is finishing.
        if (isDetached) {
            return
        }
        val fm = fragmentManager ?: return
        if (null != activity && !activity!!.isFinishing) {
            // The code is appended to the localized text, e.g. the error text followed by -1014.
            val errMsg = resources.getString(R.string.paywall_error) + errCode.toString()
            val builder =
                DialogTemplate08.Builder().setMessage(errMsg)
            builder.setPositiveButton(R.string.base_ok, Companion.DismissClickListener)
                .show(fm, "PremiumDlgError")
        }
    }

    /**
     * Reads both SKUs from the inventory, derives the currency text and the numeric prices, and
     * passes them to updatePriceState; a null inventory changes nothing.
     */
    private fun updatePrices(inventory: IabInventory?) {
        if (inventory == null) {
            return
        }
        // Locals start empty or at 0, so a plan missing from the inventory clears the stored text,
        // which refreshPriceViews treats as not loaded.
        var monthlyPriceText = ""
        var yearlyPriceText = ""
        var yearlyPrice = 0.0
        var monthlyPrice = 0.0
        var introPriceText: String? = null
        val yearly = if(IabUtils.hasYearlySubscription(inventory)) {
            inventory.getSkuDetails(yearlySkuId)
        }
        else{
            null
        }
        if (null != yearly && !TextUtils.isEmpty(yearly.price)) {
            yearlyPriceText = stripPriceDigits(yearly.price)
            // Micros are millionths of the price unit: 4990000 becomes 4.99.
            yearlyPrice = 1.0 * yearly.priceAmountMicros / 1000000
            // Trial periods are written straight into the fields and are not compared by
            // updatePriceState.
            yearlyPeriod = yearly.trialPeriod
        }
        if(IabUtils.hasMonthlySubscription(inventory)) {
            val skuDetails = inventory.getSkuDetails(monthlySkuId)
            if (null != skuDetails && !TextUtils.isEmpty(skuDetails.price)) {
                monthlyPriceText = stripPriceDigits(skuDetails.price)
                monthlyPrice = 1.0 * skuDetails.priceAmountMicros / 1000000
                monthlyPeriod = skuDetails.trialPeriod

                if (!TextUtils.isEmpty(skuDetails.introPrice)) {
                    val tempPrice = skuDetails.introPrice
                    val priceNumberic = stripPriceDigits(tempPrice)

                    // Example: an introductory "$0.99" with 990000 micros gives "$" and "0.99",
                    // joined to "$0.99"; "#.##" drops trailing zeros, so 1.50 shows as "1.5".
                    val price = skuDetails.introPriceAmountMicros.toDouble() / 1e6
                    val format = DecimalFormat("#.##")
                    introPriceText = priceNumberic + format.format(price.toFloat())
                }
            }
        }

        updatePriceState(monthlyPriceText, monthlyPrice.toFloat(), yearlyPriceText, yearlyPrice.toFloat(), introPriceText)


    }

    /**
     * Stores new price values unless all four text and amount values match the stored ones; the
     * introductory text is not compared and updates only together with a change in the others.
     */
    private fun updatePriceState(
        monthlyPriceText: String, monthlyPrice: Float, yearlyPriceText: String,
        yearlyPrice: Float, introPriceText: String?
    ) {
        if (this.monthlyPriceText == monthlyPriceText && this.monthlyPrice == monthlyPrice
            && this.yearlyPriceText == yearlyPriceText && this.yearlyPrice == yearlyPrice
        ) {
        } else {

            this.monthlyPriceText = monthlyPriceText
            this.monthlyPrice = monthlyPrice
            this.yearlyPriceText = yearlyPriceText
            this.yearlyPrice = yearlyPrice
            this.introPriceText = introPriceText

        }
    }

    /**
     * Offline, the purchase is not launched and a toast is shown only if the activity is not
     * finishing; otherwise the plan is recorded before the launch so later callbacks know which
     * plan was tried.
     */
    private fun startYearlyPurchase() {
        if(!NetworkUtils.isNetworkAvailable()) {
            activity?.run {
                if(!this.isFinishing) {
                    ToastUtils.show(this, getString(R.string.base_network_unavailable))
                }
            }
            return
        }
        selectedPlan = 2
        pendingType = 12
        // Does nothing when billing was never set up, because the helper is still null.
        billingHelper?.launchPurchase(yearlySkuId)
        reportStatus(12)
    }

    private fun startMonthlyPurchase() {
        if(!NetworkUtils.isNetworkAvailable()) {
            activity?.run {
                if(!this.isFinishing) {
                    ToastUtils.show(this, getString(R.string.base_network_unavailable))
                }
            }
            return
        }
        selectedPlan = 1
        pendingType = 13
        billingHelper?.launchPurchase(monthlySkuId)
        reportStatus(13)
    }

    /**
     * Performs the same steps as startMonthlyPurchase; onClick uses it in splash mode.
     */
    private fun startMonthlyPurchaseAlt() {
        if(!NetworkUtils.isNetworkAvailable()) {
            activity?.run {
                if(!this.isFinishing) {
                    ToastUtils.show(this, getString(R.string.base_network_unavailable))
                }
            }
            return
        }
        selectedPlan = 1
        pendingType = 13
        billingHelper?.launchPurchase(monthlySkuId)
        reportStatus(13)
    }

    private fun openSubscriptionDetails() {
        SubscriptionDetailsActivity.start(activity )
        // Reports status 14 after starting the subscription details screen.
        reportStatus(14)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.subscription_year_btn -> startYearlyPurchase()
            R.id.subscription_month_btn -> if (splashMode) startMonthlyPurchaseAlt() else startMonthlyPurchase()
            R.id.subscribe_detail_btn -> openSubscriptionDetails()
            // Closes through dismissSafely, so the listener gets onClosed.
            com.bizny.app.R.id.close -> dismissSafely()
        }
    }

    /**
     * Dismisses only when attached and the state is not saved; onClosed fires only in that case,
     * so a call after state saving does nothing.
     */
    private fun dismissSafely() {
        val fm = fragmentManager
        if (fm != null && isAdded) {
            if (!fm.isStateSaved) {
                dismissAllowingStateLoss()
                if (null != resultListener) {
                    resultListener!!.onClosed()
                }
            }
        }
    }

    /**
     * Order matters: the store update event and listener callbacks come first, then the success
     * dialog is shown on the fragment manager before this dialog is dismissed.
     */
    private fun finishPurchaseFlow() {
        AppEventBus.getInstance().post(StoreUpdateEvent())
        if (resultListener != null) {
            resultListener!!.onPurchased()
        }
        (activity as ParentActivity).onPremiumPurchased()
        showResultDialog(1)
        dismissSafely()
    }

    fun setResultListener(listener: ResultListener) {
        resultListener = listener
    }


    /**
     * Type 1 shows the success dialog, type 2 the failure dialog with a retry button, and any
     * other value is only logged.
     */
    private fun showResultDialog(type: Int) {
        when (type) {
            1 -> {
                showSuccessDialogImpl(
                    R.string.subscription_success_title,
                    R.string.premium_description,
                    R.drawable.premium_dialogue_success,
                    R.string.ss_cta_gotit,
                    DialogInterface.OnClickListener { dialog, which ->
                        if (resultListener != null) {
                            resultListener!!.onSuccessDialogClosed()
                        }
                    },
                    object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            if (resultListener != null) {
                                resultListener!!.onSuccessDialogClosed()
                            }
                        }
                    },
                    "PremiumDlgFragment_SubscribeSuccess"
                )
            }
            2 -> {
                // A failed monthly purchase in splash mode returns without the dialog, which also
                // skips the event 61 report below.
                if(selectedPlan==1 && splashMode) {
                    return
                }
                showSuccessDialogImpl(
                    R.string.subscription_fail_title,
                    R.string.subscription_fail_content,
                    R.drawable.premium_dialogue_detention,
                    R.string.splash_freetrial,
                    DialogInterface.OnClickListener { dialog, which ->
                        InfocReporter.report(
                            62.toByte(),
                            sourceType.toByte(),
                            materialId,
                            channel,
                            CommonInfo.getReportType(),
                            yearlySkuId,
                            monthlySkuId,
                            1.toByte()
                        )
                        HiidoReporter.report(
                            62.toByte(),
                            sourceType.toByte(),
                            materialId,
                            channel,
                            CommonInfoHiido.getReportType(),
                            yearlySkuId,
                            monthlySkuId,
                            1.toByte()
                        )
                        // Retry relaunches the plan that just failed, using selectedPlan (1
                        // monthly, 2 yearly).
                        when (selectedPlan) {
                            1 -> startMonthlyPurchase()
                            2 -> startYearlyPurchase()
                        }
                    },
                    DialogInterface.OnCancelListener {
                        InfocReporter.report(
                            63.toByte(),
                            sourceType.toByte(),
                            materialId,
                            channel,
                            CommonInfo.getReportType(),
                            yearlySkuId,
                            monthlySkuId,
                            1.toByte()
                        )
                        HiidoReporter.report(
                            63.toByte(),
                            sourceType.toByte(),
                            materialId,
                            channel,
                            CommonInfoHiido.getReportType(),
                            yearlySkuId,
                            monthlySkuId,
                            1.toByte()
                        )
                    },
                    "PremiumDlgFragment_SubscribeFailure"
                )
            }
            else -> {
                LogUtils.d("popupPremiumPromotion get unknown type = $type")
            }
        }
        // Event 61 marks that the failure dialog was shown; 62 and 63 above record retry and
        // cancel.
        if (type == 2) {
            InfocReporter.report(
                61.toByte(),
                sourceType.toByte(),
                materialId,
                channel,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            HiidoReporter.report(
                61.toByte(),
                sourceType.toByte(),
                materialId,
                channel,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
        }
    }

    /**
     * Builds the image dialog used for both success and failure; with no fragment manager nothing
     * is shown.
     */
    private fun showSuccessDialogImpl(
        title: Int, content: Int, ImageyId: Int, buttonId: Int,
        confirm: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnCancelListener, tag: String
    ) {
        val builder = DialogTemplate02.Builder()
        fragmentManager?.let {
            builder.setTitle(title).setContent(content).setImage(ImageyId)
                .setPositiveButton(buttonId, confirm)
                .setButtonBackground(R.drawable.premium_gradient_cta_bg_r2dp)
                .setOnCancelListener(cancelListener)
                .show(it, tag)
        }
    }

    private fun dismissFromBack() {
        dismissSafely()
    }

    private fun verifyPurchase(originalJson: String, signature: String) {
        // Validation runs on the io scheduler and its result returns on the main thread to
        // ValidateSubscribeObserver, which only logs errors.
        verifyClient!!.validateSubscription(originalJson, signature).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ValidateSubscribeObserver())
    }

    // Returns the price text without its numeric part, i.e. the currency symbol
    private fun stripPriceDigits(price: String): String {
        var price = price
        if (!TextUtils.isEmpty(price)) {
            val noneDigits = "[^0-9| \\.\\,]"
            val p = Pattern.compile(noneDigits)
            val m = p.matcher(price)
            price = price.replace(m.replaceAll("").toString(), "")
        } else {
            // Empty or null-like input becomes an empty string, which refreshPriceViews treats as
            // not loaded.
            price = ""
        }
        return price
    }

    /**
     * Maps a status to its event code (13 to 0x0D, 12 to 0x0C, 51 to 0x33, 52 to 0x34, 14 to 0x0E,
     * anything else to 0) and reports it with the current source and material.
     */
    private fun reportStatus(status: Int) {
        val sceneType = sourceType.toByte()
        var statusType = 0x00
        when (status) {
            13 -> statusType = 0x0D
            12 -> statusType = 0x0C
            51 -> statusType = 0x33
            52 -> statusType = 0x34
            14 -> statusType = 0x0E //点击详情
            else -> {
            }
        }
        val subsType = channel
        val subsId = materialId
        // Scene types 3, 5, 34 and 9, 10, 11 send the common report type; every other scene sends
        // 255 in that position.
        if (sceneType == 3.toByte()
            || sceneType == 5.toByte()
            || sceneType == 34.toByte()
        ) {
            InfocReporter.report(
                statusType.toByte(),
                sceneType,
                subsId,
                subsType,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            HiidoReporter.report(
                statusType.toByte(),
                sceneType,
                subsId,
                subsType,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
        } else if (sceneType == 9.toByte()
            || sceneType == 10.toByte()
            || sceneType == 11.toByte()
        ) {
            InfocReporter.report(
                statusType.toByte(),
                sceneType,
                subsId,
                subsType,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            HiidoReporter.report(
                statusType.toByte(),
                sceneType,
                subsId,
                subsType,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
        } else {
            InfocReporter.report(
                statusType.toByte(),
                sceneType,
                subsId,
                subsType,
                255.toByte(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            HiidoReporter.report(
                statusType.toByte(),
                sceneType,
                subsId,
                subsType,
                255.toByte(),
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
        }
    }

    /**
     * Turns the plan and outcome into a result code: yearly success 21, yearly failure 22, monthly
     * success 23 or 29 in splash mode, monthly failure 24 or 30 in splash mode; other plan values
     * stay 0.
     */
    private fun reportPurchaseResult(skuType: Int, result: Boolean, errorCode: Int) {
        val actionType = sourceType.toByte()
        val subsType = channel
        val subsId = materialId
        var result1 = 0
        if (skuType == 12 && result) {
            // Successful purchases of either plan subscribe the device to the same messaging
            // topic.
            FirebaseMessaging.getInstance().subscribeToTopic("android_has_trial")
            result1 = 21
        } else if (skuType == 12 && !result) {
            result1 = 22
        } else if (skuType == 13 && result) {
            FirebaseMessaging.getInstance().subscribeToTopic("android_has_trial")
            if(splashMode) {
                result1 = 29
            }
            else {
                result1 = 23
            }
        } else if (skuType == 13 && !result) {
            if(splashMode) {
                result1 = 30
            }
            else {
                result1 = 24
            }
        }

        // Same grouping as reportStatus: scenes 3, 5, 34 and 9, 10, 11 send the common report
        // type, others send 255, and the error code is passed through.
        if (actionType == 3.toByte()
            || actionType == 5.toByte()
            || actionType == 34.toByte()
        ) {
            InfocReporter.report(
                result1.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                errorCode,
                1.toByte()
            )
            HiidoReporter.report(
                result1.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                errorCode,
                1.toByte()
            )
        } else if (actionType == 9.toByte()
            || actionType == 10.toByte()
            || actionType == 11.toByte()
        ) {
            InfocReporter.report(
                result1.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                errorCode,
                1.toByte()
            )
            HiidoReporter.report(
                result1.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                errorCode,
                1.toByte()
            )
        } else {
            InfocReporter.report(
                result1.toByte(),
                actionType,
                subsId,
                subsType,
                255.toByte(),
                yearlySkuId,
                monthlySkuId,
                errorCode,
                1.toByte()
            )
            HiidoReporter.report(
                result1.toByte(),
                actionType,
                subsId,
                subsType,
                255.toByte(),
                yearlySkuId,
                monthlySkuId,
                errorCode,
                1.toByte()
            )
        }
    }

    /**
     * Reports event 41 with a dialog or error state such as -1014 or -1015, grouped by scene
     * exactly like reportStatus.
     */
    private fun reportDialogShown(state: Int) {
        val actionType = sourceType.toByte()
        val subsType = channel
        val subsId = materialId
        if (actionType == 3.toByte()
            || actionType == 5.toByte()
            || actionType == 34.toByte()
        ) {
            InfocReporter.report(
                41.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                state,
                1.toByte()
            )
            HiidoReporter.report(
                41.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                state,
                1.toByte()
            )
        } else if (actionType == 9.toByte()
            || actionType == 10.toByte()
            || actionType == 11.toByte()
        ) {
            InfocReporter.report(
                41.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfo.getReportType(),
                yearlySkuId,
                monthlySkuId,
                state,
                1.toByte()
            )
            HiidoReporter.report(
                41.toByte(),
                actionType,
                subsId,
                subsType,
                CommonInfoHiido.getReportType(),
                yearlySkuId,
                monthlySkuId,
                state,
                1.toByte()
            )
        } else {
            InfocReporter.report(
                41.toByte(),
                actionType,
                subsId,
                subsType,
                255.toByte(),
                yearlySkuId,
                monthlySkuId,
                state,
                1.toByte()
            )
            HiidoReporter.report(
                41.toByte(),
                actionType,
                subsId,
                subsType,
                255.toByte(),
                yearlySkuId,
                monthlySkuId,
                state,
                1.toByte()
            )
        }
    }

    /**
     * 0 marks the prices as loaded and any other value marks billing as started; the exposure
     * event is sent once, when both have happened.
     */
    private fun reportReady(ready: Int) {
        if (ready == 0) {
            pageReady = true
        } else {
            actionReady = true
        }

        if (actionReady && pageReady && !exposureReported) {
            // Load time in whole seconds since onCreate: 2500 ms becomes 2.
            val loadTime = (System.currentTimeMillis() - createTime).toInt() / 1000
            InfocReporter.report(
                41.toByte(),
                sourceType.toByte(),
                materialId,
                channel,
                CommonInfo.getReportType(),
                loadTime,
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            HiidoReporter.report(
                41.toByte(),
                sourceType.toByte(),
                materialId,
                channel,
                CommonInfoHiido.getReportType(),
                loadTime,
                yearlySkuId,
                monthlySkuId,
                1.toByte()
            )
            exposureReported = true
        }
    }

    private fun reportViewDuration() {
        // Event 42 carries total foreground time in whole seconds, e.g. 4500 ms becomes 4.
        InfocReporter.report(
            42.toByte(),
            sourceType.toByte(),
            materialId,
            channel,
            CommonInfo.getReportType(),
            (totalViewTime / 1000).toInt(),
            yearlySkuId,
            monthlySkuId,
            1.toByte()
        )
        HiidoReporter.report(
            42.toByte(),
            sourceType.toByte(),
            materialId,
            channel,
            CommonInfoHiido.getReportType(),
            (totalViewTime / 1000).toInt(),
            yearlySkuId,
            monthlySkuId,
            1.toByte()
        )
    }

    /**
     * Every dismissal through this path also posts a dismissed event for other screens.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        AppEventBus.getInstance().post(PremiumDismissEvent())
    }

    /**
     * The tag argument is not used; only the visibility changes, and nothing happens once the view
     * is gone.
     */
    private fun setNoNetworkHintVisibility(visibility: Int, tag: String) {
        if (null != noNetworkHint) {
            noNetworkHint!!.visibility = visibility
        }
    }

    private fun refreshPriceViews() {
        // Texts are replaced only when both plans have a currency text and a price other than -1f;
        // otherwise the placeholders stay.
        if (TextUtils.isEmpty(monthlyPriceText) || monthlyPrice == -1f || TextUtils.isEmpty(yearlyPriceText) || yearlyPrice == -1f) {
            return
        }
        bindPriceTexts()
        backButton?.setText(R.string.iconfont_back)
        titleView?.visibility = View.VISIBLE
    }

    private fun bindPriceTexts() {
        context?.let {
            if(splashMode) {
                // Splash layout: yearly price, discounted monthly intro price, the regular monthly
                // price crossed out and an offer end date.
                val format = DecimalFormat("#.##")
                getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_1)?.text =
                    it.getString(R.string.premium_landing_year, yearlyPriceText + format.format(yearlyPrice))
                getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_2)?.text =
                    it.getString(R.string.premium_landing_annual)

                val format1 = DecimalFormat("#.##")
                getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1)?.text = it.getString(R.string.premium_price_month, introPriceText.toString())
                getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_2)?.text =
                    it.getString(R.string.premium_landing_dis_CTA)
                getView()?.findViewById<TextView>(R.id.discount_note)?.text =
                    it.getString(R.string.premium_landing_then, monthlyPriceText + format1.format(monthlyPrice))

                getView()?.findViewById<ImageView>(R.id.discount_mark)?.visibility = View.VISIBLE

                val globalPrefMgr = AppPreferences.getInstance()
                // End date is the stored landing time plus 14 days in milliseconds (1,209,600,000
                // ms), shown as month/day.
                val endTime = globalPrefMgr.getSplashLandingTime() + 1000 * 3600 * 24 * 14
                val endTimeString =  SimpleDateFormat("MM/dd").format(endTime)
                getView()?.findViewById<TextView>(R.id.header_image_text)?.text =
                    it.getString(R.string.premium_landing_ends, endTimeString)

                getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1_1)?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1_1)?.text =
                    monthlyPriceText + format1.format(monthlyPrice)
            }else {
                // Non-splash layout: the yearly trial length in the title, then the yearly and
                // monthly prices as currency text plus "#.##" amounts, e.g. "$" and 4.99.
                getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_1)?.text =
                    it.getString(R.string.premium_title7, yearlyPeriod.toString())
                val format = DecimalFormat("#.##")
                getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_2)?.text =
                    it.getString(R.string.premium_subtitle1, yearlyPriceText + format.format(yearlyPrice))

                val format1 = DecimalFormat("#.##")
                getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1)?.text =
                    it.getString(R.string.premium_price_month, monthlyPriceText + format1.format(monthlyPrice))
            }

        }
    }

    /**
     * Sets splashMode; newInstance passes whether splash landing is enabled.
     */
    fun setNetworkFlag(flag: Boolean) {
        splashMode = flag
    }

    /**
     * Source types 16 to 21 and 27 count as splash entry points.
     */
    private fun isSplashSource(): Boolean {
        return sourceType == 16 ||
                sourceType == 17 ||
                sourceType == 18 ||
                sourceType == 19 ||
                sourceType == 20 ||
                sourceType == 21 ||
                sourceType == 27
    }
    
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        /**
         * Each connectivity broadcast re-runs checkNetwork, which acts only when the state flips.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                checkNetwork()
            }
        }
    }

    private fun registerConnectivityReceiver() {
        // The null check prevents a second registration when onResume runs again without a pause
        // in between.
        if (connectivityReceiver == null) {
            connectivityReceiver = ConnectivityReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            activity?.run { this.registerReceiver(connectivityReceiver!!, intentFilter) }
        }
    }

    private fun unregisterConnectivityReceiver() {
        if (connectivityReceiver == null) {
            return
        }

        // Without an activity the receiver is neither unregistered nor cleared.
        activity?.run {
            this.unregisterReceiver(connectivityReceiver!!)
            connectivityReceiver = null
        }
    }

    /**
     * Runs initBilling whenever the connected state differs from the last one, both when the
     * network comes up and when it drops.
     */
    private fun checkNetwork() {
        val connected = NetworkUtils.isNetworkAvailable()
        if (networkConnected != connected) {
            networkConnected = connected
            initBilling()
        }
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    fun setChannel(channel: Byte) {
        this.channel = channel
    }

    fun setMaterialId(materialId: String) {
        this.materialId = materialId
    }

    /**
     * Receives the server validation result; only errors have a visible effect, being logged.
     */
    private class ValidateSubscribeObserver : Observer<IabValidateSubscribeResponse> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(iabValidateSubscribeResponse: IabValidateSubscribeResponse) {
            handleValidateResponse(iabValidateSubscribeResponse)
        }

        override fun onError(throwable: Throwable) {
            AppLogger.logException(throwable)
        }

        override fun onComplete() {}

        private fun handleValidateResponse(response: IabValidateSubscribeResponse) {
            if (response.code != null) {
                val code = response.code
                code?.toInt()
            }
        }
    }

    companion object {
        /**
         * Used by the error dialog's OK button; it only closes the dialog.
         */
        object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
        /**
         * Used as the negative button of the network error dialog; it only closes that dialog.
         */
        object DismissCancelClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
        /**
         * Applies all settings before the fragment is shown; only the watermark flag goes into the
         * arguments bundle, the rest are set on fields.
         */
        fun newInstance(
            sourceType: Byte, channels: Byte, materialId: String, resultListener: ResultListener?,
            fragmentMgr: FragmentManager, disableWatermark: Boolean
        ): PremiumDlgFragment {
            val fragment = PremiumDlgFragment()
            if (null != resultListener) fragment.setResultListener(resultListener)
            fragment.setSourceType(sourceType.toInt())
            fragment.setChannel(channels)
            fragment.setMaterialId(materialId)
            fragment.setNetworkFlag(AppSettings.isSplashLandingEnabled())
            val bundle = Bundle()
            bundle.putBoolean(
                "PremiumDlgFragment.DisableWatermarkAfterPurchase",
                disableWatermark
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Shows the feature tiles; each tile is square with side itemSize.
     */
    class PlanAdapter(
        private var glideManager: RequestManager?,
        private var itemSize: Int
    ) :
        RecyclerView.Adapter<PlanViewHolder>() {
        private var items: List<FeatureItem>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
            return createItemHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
            bindItemHolder(holder, position)
        }

        fun setItems(items: List<FeatureItem>?) {
            this.items = items
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.premium_plan_feature_item, parent, false)
            return PlanViewHolder(view, glideManager, itemSize)
        }

        fun bindItemHolder(holder: PlanViewHolder, position: Int) {
            // Binds nothing while no items are set.
            items?.let { holder.bindItem(it[position], position) }
        }

        override fun getItemCount(): Int {
            // Returns 0 until setItems gives a non-null list.
            items?.run {
                return size
            }
            return 0
        }
    }

    class PlanViewHolder(
        v: View,
        private val requestManager: RequestManager?,
        private val imageSize: Int
    ) : RecyclerView.ViewHolder(v) {
        /**
         * Fixed 7 dp gap to the left of each tile.
         */
        private val leftMargin: Int = UIUtils.dpToPx(TheApplication.getAppContext().getResources(), 7f)

        fun bindItem(item: FeatureItem, position: Int) {
            // Forces a square tile of the computed size so the four tiles share the screen width.
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.height = imageSize
            layoutParams.width = imageSize
            layoutParams.leftMargin = leftMargin
            val imageView = itemView.findViewById<ImageView>(R.id.image_view)
            imageView?.run {
                requestManager?.load(item.imageRes)?.m()?.a(com.bumptech.glide.load.b.j.d)
                    ?.h()?.b(R.color.pg_grey_300)?.into(this)
            }

            val titleText = itemView.findViewById<TextView>(R.id.title)
            titleText?.setText(item.title)
            // The position is stored in the view tag.
            itemView.tag = position
        }
    }

    /**
     * One feature tile: its title and the drawable shown above it.
     */
    data class FeatureItem(val title: String, val imageRes: Int)
}
