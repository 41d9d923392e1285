/*
 * Shows a full-screen paywall that sells a yearly and a monthly subscription, loads their store
 * prices, runs the purchase and reports each step to analytics. onCreate picks the two product
 * ids. onCreateView binds the views and, once a network is seen, calls setupBilling. The billing
 * helper then calls back into mBillingListener: a setup success starts the price query, and the
 * purchase callbacks show result dialogs or complete the purchase. Prices pass from the inventory
 * through applyInventory and storePrices into fields that updatePriceLabels and bindPriceTexts
 * read, and no price is drawn until both plans have a currency and a value. The configuration
 * setters used by newInstance must run before onCreate, because onCreate and every analytics call
 * read those fields.
 */
package com.bravonex.app.home.release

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
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.messaging.FirebaseMessaging
import com.bravonex.app.R
import com.bravonex.app.appinfo.RemoteConfig
import com.bravonex.app.common.AppSource
import com.bravonex.app.common.display.ScreenInfo
import com.bravonex.app.iab.IabResult
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.Inventory
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.iab.billing.IabEvents
import com.bravonex.app.iab.billing.IabPurchaseListener
import com.bravonex.app.iab.billing.PurchaseReporter
import com.bravonex.app.iab.client.BillingClientBuilder
import com.bravonex.app.iab.model.BillingPurchase
import com.bravonex.app.iab.model.SkuDetails
import com.bravonex.app.iab.repository.IabRepository
import com.bravonex.app.infoc.InfocUtils
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.release.PremiumDialogHelper
import com.bravonex.app.release.SubscriptionDetailsActivity
import com.bravonex.app.resources.PurchaseManager
import com.bravonex.app.store.event.PremiumChangedEvent
import com.bravonex.baselib.analytics.event.PremiumActivityEvent
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.event.StatsContext
import com.bravonex.baselib.analytics.grid.GridPremiumActivityEvent
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.event.EventBus
import com.bravonex.baselib.bus.event.PremiumDialogDismissedEvent as DialogDismissedEvent
import com.bravonex.baselib.common.PurchaseVerifier
import com.bravonex.baselib.common.SimpleWebViewActivity
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.config.ProStatus
import com.bravonex.baselib.config.tracking.ConversionTracker
import com.bravonex.baselib.dialogs.DialogTemplate02
import com.bravonex.baselib.dialogs.DialogTemplate08
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.baselib.sns.data.response.iab.IabValidateSubscribeResponse
import com.bravonex.baselib.util.VideoUtils
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.cloudlib.common.UIUtils
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.regex.Pattern

/**
 * A DialogFragment that is also its own click listener for the plan buttons and legal links. It is
 * meant to be built through newInstance, so the source, mode, material id, landing flag and
 * watermark flag are all set before onCreate reads them.
 */
class PremiumDlgFragment : DialogFragment(), View.OnClickListener {

    /**
     * Product ids of the two plans. onCreate takes them from remote config, using the splash keys
     * for promotion sources and literal fallbacks otherwise; in landing mode the monthly id comes
     * from ProStatus instead. Both ids travel with nearly every analytics event below.
     */
    private var mYearlySkuId: String? = null
    private var mMonthlySkuId: String? = null

    /**
     * Billing wrapper, created in setupBilling and released in onDestroy. Every purchase,
     * inventory and activity-result call checks it for null first, because it only exists once a
     * network has been seen.
     */
    private var mIabHelper: IabPurchaseListener? = null

    /**
     * Ids passed to queryInventory. setupBilling appends the monthly id and then the yearly id,
     * skipping nulls.
     */
    private val mSkuIds = ArrayList<String>()

    /**
     * Entry-point code set through newInstance. It selects the splash SKU keys
     * (isPromotionSource), decides whether a setup success starts a purchase on its own, and
     * decides whether analytics carry AppSource or -1.
     */
    private var mSourceType: Int = 0
    /**
     * Mode byte forwarded unchanged to analytics; it stays 99 if setMode is never called.
     */
    private var mMode: Byte = 99
    private var mMaterialId: String? = null

    /**
     * Stamped at the end of onCreate; markStage measures the time to the first complete display
     * from here.
     */
    private var mStartTime: Long = 0
    /**
     * Set by markStage(1) when billing setup starts.
     */
    private var mShown = false
    /**
     * Guards the stage report so it goes out at most once per fragment instance.
     */
    private var mHadReport = false
    /**
     * Set by markStage(0) after a price query has succeeded.
     */
    private var mHasData = false
    /**
     * Becomes true after the first onResume, so the check that sends event 45 and shows the
     * no-network dialog runs only once.
     */
    private var mResumed = false
    /**
     * onResume stamps this, and onPause adds the time elapsed since then to mTotalDuration, so
     * only resumed time is counted.
     */
    private var mResumeTime: Long = 0
    private var mTotalDuration: Long = 0

    /**
     * Monthly currency text as left by stripNumeric, not the full price; an empty string means no
     * usable monthly price has arrived yet.
     */
    private var mPrimaryPrice = ""
    /**
     * Yearly currency text, kept the same way as the monthly one.
     */
    private var mYearlyPrice = ""
    /**
     * Plan prices in currency units, computed as priceMicros / 1,000,000. The value -1 means not
     * loaded yet, and updatePriceLabels waits until neither value is -1.
     */
    private var mMonthlyPriceValue = -1.0f
    private var mYearlyPriceValue = -1.0f
    /**
     * Intro offer text built as currency plus formatted amount, for example "$0.99". It is null
     * when the monthly plan has no intro price, and only the landing layout uses it.
     */
    private var mMonthlyPriceText: String? = null

    /**
     * Landing flag from ProStatus.shouldShowLanding, set through newInstance. It changes the
     * monthly SKU choice, the monthly button handler, the analytics action codes, the failure
     * dialog and the whole price layout.
     */
    private var isLanding: Boolean = false

    /**
     * Integer from SkuDetails.getRawValue for each plan; outside landing mode the yearly one fills
     * the premium_title7 placeholder.
     */
    private var mYearlyRawValue = -1
    private var mMonthlyRawValue = -1

    private var mLayoutManager: LinearLayoutManager? = null
    private var mRecyclerView: RecyclerView? = null

    /**
     * 12 while a yearly purchase is in flight, 13 for monthly, and 0 before any purchase;
     * onPurchaseResult uses it to decide which plan failure to report.
     */
    private var mPurchaseType = 0

    /**
     * Number of feature items. buildFeatureItems sets it, and bindViews uses it as the divisor for
     * the icon width.
     */
    private var mColumnCount: Int = 0
    private var mIsPro = true

    /**
     * SUBSCRIPTION_* value of the last plan the user started; the retry button of the failure
     * dialog restarts that plan.
     */
    private var mSubscriptionType = 0
    /**
     * Read from ProStatus in onCreate. After setup succeeds, 1 starts the yearly purchase and 2
     * the monthly one, but only for promotion sources.
     */
    private var mTrialState = 0
    /**
     * Read from the arguments and true by default; when it is true, a completed purchase calls
     * setWatermarkUuserOp(false).
     */
    private var mDisableWatermark = true

    /**
     * View references bound in bindViews and cleared in onDestroyView. Later uses go through ?.,
     * so async callbacks that arrive after the view is gone leave these views untouched.
     */
    private var mH5NoNetworkHint: View? = null
    private var mTitleBack: IconFontTextView? = null
    private var mTitleLabel: TextView? = null
    private var mHeaderImage: ImageView? = null

    /**
     * Last connectivity state seen by updateNetworkState. It starts false, so a device that is
     * already online triggers setupBilling on the first check.
     */
    private var mConnected = false
    /**
     * Non-null between registerNetworkReceiver and unRegisterNetworkReceiver, which keeps a second
     * registration from happening.
     */
    private var mNetworkReceiver: ConnectivityReceiver? = null
    /**
     * Server-side purchase verification, built in onCreate; verifyPurchase asserts that it is set.
     */
    private var mRepository: IabRepository? = null
    private var mCompositeDisposable: Disposable? = null
    /**
     * Subscription of the latest inventory query. Each updatePriceDisplay call overwrites it, and
     * onDestroy disposes the current one.
     */
    private var mDisposable: Disposable? = null

    /**
     * The caller's callback. It gets onAccept after a purchase and onCancel whenever
     * dismissIfPossible actually dismisses the dialog.
     */
    private var mListener: PremiumDialogHelper.PremiumCallback? = null

    /**
     * Receives the billing events from mIabHelper; onDestroy clears it after releasing the helper.
     * The purchase methods set mPurchaseType and mSubscriptionType before calling purchaseSku, so
     * these callbacks can tell which plan they concern.
     */
    private var mBillingListener: IabEvents.PurchaseCallback? = object : IabEvents.PurchaseCallback {
        override fun onPurchaseResult(result: Int, iabResult: IabResult?) {
            // Result code 1 shows the failure dialog with a retry button, and any other code shows
            // the generic error dialog with the number appended. Both paths then pass the code to
            // PurchaseReporter, send it as a paywall event and report a failure for the plan in
            // flight.
            if (result == 1) {
                this@PremiumDlgFragment.showResultDialog(TYPE_FAIL)
            } else {
                this@PremiumDlgFragment.showErrorDialog(result)
            }
            PurchaseReporter.report(this@PremiumDlgFragment.activity, result)
            this@PremiumDlgFragment.reportPaywallEvent(result)
            // When mPurchaseType is 0, meaning no purchase was started from this dialog, no plan
            // failure is reported.
            if (this@PremiumDlgFragment.mPurchaseType == 12) {
                this@PremiumDlgFragment.reportPurchaseResult(12, false, result)
            } else if (this@PremiumDlgFragment.mPurchaseType == 13) {
                this@PremiumDlgFragment.reportPurchaseResult(13, false, result)
            }
        }

        override fun onSetupSuccess() {
            // The price query starts only here, after setup succeeds, because it uses the
            // connected helper.
            this@PremiumDlgFragment.updatePriceDisplay()
            // Promotion sources with trial state 1 or 2 open the store flow without a tap; any
            // other trial state only loads the prices.
            if (this@PremiumDlgFragment.isPromotionSource()) {
                if (this@PremiumDlgFragment.mTrialState == 1) {
                    this@PremiumDlgFragment.startYearlyPurchase()
                } else if (this@PremiumDlgFragment.mTrialState == 2) {
                    this@PremiumDlgFragment.startMonthlyPurchase()
                }
            }
        }

        override fun onSetupError() {
            // Setup failure uses code -1015 for both the dialog and the paywall event, which keeps
            // it apart from -1014, the price query failure.
            this@PremiumDlgFragment.setNoNetworkVisibility(View.VISIBLE, "IabHelper setup error")
            this@PremiumDlgFragment.showErrorDialog(-1015)
            this@PremiumDlgFragment.reportPaywallEvent(-1015)
        }

        override fun onPurchased(result: IabResult, purchaseInfo: BillingPurchase) {
            // Sends the store JSON and signature to the server for verification; the rest of this
            // method does not wait for the answer.
            val orderInfo = purchaseInfo.getOriginalJson()
            val signature = purchaseInfo.getSignature()
            this@PremiumDlgFragment.verifyPurchase(orderInfo, signature)
            val sku = purchaseInfo.getSku()
            // The per-plan bookkeeping runs only for a non-empty SKU. A SKU that matches neither
            // plan still goes through the common steps at the end.
            if (!TextUtils.isEmpty(sku)) {
                val prefs = AppPreferences.getInstance()
                // Records the entry point that led to the purchase; the plan events below read it
                // back as their last byte.
                prefs.setBecamePremiumSource(this@PremiumDlgFragment.mSourceType)
                // Monthly path: stores 4097 as the monthly result, reports success (action 23, or
                // 29 in landing mode) and sends conversion type 2. The plan events with plan byte
                // 1 are skipped in landing mode.
                if (IabUtils.isMonthlySubscription(sku)) {
                    IabUtils.setIabPremiumMonthResult(4097)
                    this@PremiumDlgFragment.reportPurchaseResult(13, true, 0)
                    if (this@PremiumDlgFragment.activity != null) {
                        val params = LinkedHashMap<String, String>()
                        params["sku"] = sku
                        params["af_revenue"] = IabUtils.getSkuPrice(sku)
                    }
                    ConversionTracker.report(this@PremiumDlgFragment.mSourceType, 2, AppSource.get())
                    if (!this@PremiumDlgFragment.isLanding) {
                        val gridPlan = GridPremiumActivityEvent(
                                1.toByte(),
                                1.toByte(),
                                sku,
                                0.toByte(),
                                AppPreferences.getInstance().getBecamePremiumSource().toByte())
                        gridPlan.reportAsync()
                        val plan = PremiumActivityEvent(
                                1.toByte(),
                                1.toByte(),
                                sku,
                                0.toByte(),
                                AppPreferences.getInstance().getBecamePremiumSource().toByte())
                        plan.reportAsync()
                    }
                } else if (IabUtils.isYearlySubscription(sku)) {
                    // Yearly path: the same steps with action 21, conversion type 1 and plan byte
                    // 2, and the plan events are sent whether or not landing mode is on.
                    IabUtils.setIabPremiumYearResult(4097)
                    this@PremiumDlgFragment.reportPurchaseResult(12, true, 0)
                    if (this@PremiumDlgFragment.activity != null) {
                        val params2 = LinkedHashMap<String, String>()
                        params2["sku"] = sku
                        params2["af_revenue"] = IabUtils.getSkuPrice(sku)
                    }
                    ConversionTracker.report(this@PremiumDlgFragment.mSourceType, 1, AppSource.get())
                    val gridPlan = GridPremiumActivityEvent(
                            1.toByte(),
                            2.toByte(),
                            sku,
                            0.toByte(),
                            AppPreferences.getInstance().getBecamePremiumSource().toByte())
                    gridPlan.reportAsync()
                    val plan = PremiumActivityEvent(
                            1.toByte(),
                            2.toByte(),
                            sku,
                            0.toByte(),
                            AppPreferences.getInstance().getBecamePremiumSource().toByte())
                    plan.reportAsync()
                }
            }
            // Steps shared by every purchase: update the premium service and role rules, clear the
            // watermark preference if asked to, close the paywall, then refresh the purchases.
            PremiumService.getInstance().onPurchase(purchaseInfo)
            IabUtils.setPremiumRoleRules()
            if (this@PremiumDlgFragment.mDisableWatermark) {
                AppPreferences.getInstance().setWatermarkUuserOp(false)
            }
            this@PremiumDlgFragment.onPurchaseSuccess()
            PurchaseManager.getInstance().refreshPurchase("buy new premium")
        }

        // These three callbacks are not handled here; state changes, purchase failures and
        // connection changes cause no UI change in this dialog.
        override fun onPurchaseStateChanged(purchaseInfo: BillingPurchase, what: Int, state: Int) {
        }

        override fun onPurchaseFailed(result: IabResult, purchaseInfo: BillingPurchase, what: Int, failCode: Int) {
        }

        override fun onConnectionChanged(connected: Boolean) {
        }
    }

    // Sources that use the splash SKU ids
    private fun isPromotionSource(): Boolean {
        // For example, source 18 or 27 returns true, while 22 or 26 returns false. Both onCreate
        // and onSetupSuccess depend on this list.
        val sourceType = this@PremiumDlgFragment.mSourceType
        return sourceType == 16
                || sourceType == 17
                || sourceType == 18
                || sourceType == 19
                || sourceType == 20
                || sourceType == 21
                || sourceType == 27
    }

    /**
     * The setters only store plain fields. They must run before onCreate, because onCreate and the
     * analytics read these values.
     */
    fun setSourceType(sourceType: Int) {
        this@PremiumDlgFragment.mSourceType = sourceType
    }

    fun setMode(mode: Byte) {
        this@PremiumDlgFragment.mMode = mode
    }

    fun setMaterialId(materialId: String) {
        this@PremiumDlgFragment.mMaterialId = materialId
    }

    /**
     * The SKU ids are chosen in order: the default keys first, then promotion sources override
     * both, then landing mode overrides only the monthly id. For example, source 17 in landing
     * mode ends up with the splash yearly id and the ProStatus monthly id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen theme without a title; onActivityCreated also stretches the window to match
        // its parent.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
        mRepository = BillingClientBuilder().build(context)
        mYearlySkuId = RemoteConfig.getString("premiumplan", "annual_id", "com.bizny.app.premium_annual")
        mMonthlySkuId = RemoteConfig.getString("premiumplan", "month_id", "com.bizny.app.premium_monthly")
        if (isPromotionSource()) {
            mYearlySkuId = RemoteConfig.getString("premiumplan", "splash_annual_id", "com.bizny.app.premium_annual")
            mMonthlySkuId = RemoteConfig.getString("premiumplan", "splash_month_id", "com.bizny.app.premium_monthly")
        }
        if (isLanding) {
            mMonthlySkuId = ProStatus.getMonthlySkuId()
        }
        mTrialState = ProStatus.getTrialState()
        mIsPro = VideoUtils.isFullHd()
        // Only the watermark flag comes from the arguments; with no Bundle the default of true
        // stays.
        val args = arguments
        if (args != null) {
            mDisableWatermark = args.getBoolean(BUNDLE_TAG_DISABLE_WATERMARK, true)
        }
        mStartTime = System.currentTimeMillis()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_premium_dlg, container, false)
        // The views are bound first, so that the billing setup started by updateNetworkState finds
        // the labels and the hint view in place.
        this@PremiumDlgFragment.bindViews(view)
        // On a connected device this starts billing; when offline, billing waits until the
        // connectivity receiver reports a change.
        this@PremiumDlgFragment.updateNetworkState()
        // dialog is non-null here, because DialogFragment creates the dialog before it inflates
        // the view.
        this@PremiumDlgFragment.setDialogKeyListener()
        return view
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered again on every resume, since onPause removes it.
        this@PremiumDlgFragment.registerNetworkReceiver()
        // On the first resume only, and only when InfocUtils.isReported(context) is false, event
        // 45 is sent and the no-network dialog is shown.
        if (!InfocUtils.isReported(context) && !this@PremiumDlgFragment.mResumed) {
            GridPremiumPlanEvent.report(45.toByte(), this@PremiumDlgFragment.mSourceType.toByte(), this@PremiumDlgFragment.mMaterialId, this@PremiumDlgFragment.mMode, AppSource.get(), this@PremiumDlgFragment.mYearlySkuId, this@PremiumDlgFragment.mMonthlySkuId, 1.toByte())
            PremiumPlanEvent.sendWithLabels(45.toByte(), this@PremiumDlgFragment.mSourceType.toByte(), this@PremiumDlgFragment.mMaterialId, this@PremiumDlgFragment.mMode, StatsContext.currentFunction, this@PremiumDlgFragment.mYearlySkuId, this@PremiumDlgFragment.mMonthlySkuId, 1.toByte())
            this@PremiumDlgFragment.showNetworkErrorDialog()
        }
        this@PremiumDlgFragment.mResumed = true
        this@PremiumDlgFragment.mResumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Example: resumed at 10,000 ms and paused at 25,000 ms adds 15,000 ms, which
        // reportDuration later turns into 15 seconds.
        this@PremiumDlgFragment.mTotalDuration = this@PremiumDlgFragment.mTotalDuration + System.currentTimeMillis() - this@PremiumDlgFragment.mResumeTime
        this@PremiumDlgFragment.unRegisterNetworkReceiver()
    }

    private fun showNetworkErrorDialog() {
        // The positive button reports event 46 and opens the Wi-Fi settings; the other button only
        // dismisses the dialog.
        DialogUtils.showNoNetworkDialog(context, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                GridPremiumPlanEvent.report(46.toByte(), this@PremiumDlgFragment.mSourceType.toByte(), this@PremiumDlgFragment.mMaterialId, this@PremiumDlgFragment.mMode, AppSource.get(), this@PremiumDlgFragment.mYearlySkuId, this@PremiumDlgFragment.mMonthlySkuId, 1.toByte())
                PremiumPlanEvent.sendWithLabels(46.toByte(), this@PremiumDlgFragment.mSourceType.toByte(), this@PremiumDlgFragment.mMaterialId, this@PremiumDlgFragment.mMode, StatsContext.currentFunction, this@PremiumDlgFragment.mYearlySkuId, this@PremiumDlgFragment.mMonthlySkuId, 1.toByte())
                val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // Starting the settings screen throws when no activity handles the intent, so the
                // error is logged and does not crash the dialog.
                try {
                    this@PremiumDlgFragment.startActivity(wifiIntent)
                } catch (ex: Exception) {
                    AppLogger.logError(ex)
                }
            }
        }, DismissCancelListener)
    }

    override fun onDestroyView() {
        // Only view references are released here; the billing helper and the inventory query stay
        // alive until onDestroy.
        super.onDestroyView()
        this@PremiumDlgFragment.mH5NoNetworkHint = null
        this@PremiumDlgFragment.mTitleBack = null
        this@PremiumDlgFragment.mTitleLabel = null
        this@PremiumDlgFragment.mCompositeDisposable?.dispose()
        this@PremiumDlgFragment.mCompositeDisposable = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The billing connection is released before mBillingListener is cleared further down.
        if (this@PremiumDlgFragment.mIabHelper != null) {
            this@PremiumDlgFragment.mIabHelper!!.release()
            this@PremiumDlgFragment.mIabHelper = null
        }
        // Disposing keeps a pending inventory result from reaching applyInventory after the
        // fragment is destroyed.
        if (this@PremiumDlgFragment.mDisposable != null) {
            this@PremiumDlgFragment.mDisposable!!.dispose()
            this@PremiumDlgFragment.mDisposable = null
        }
        // Sends the total resumed time as event 42; onPause has already added the last resumed
        // interval.
        this@PremiumDlgFragment.reportDuration()
        this@PremiumDlgFragment.mBillingListener = null
    }

    private fun setupBilling() {
        // Null ids are skipped, so queryInventory receives only the ids that were set.
        val monthlySkuId = this@PremiumDlgFragment.mMonthlySkuId
        if (monthlySkuId != null) {
            this@PremiumDlgFragment.mSkuIds.add(monthlySkuId)
        }
        val yearlySkuId = this@PremiumDlgFragment.mYearlySkuId
        if (yearlySkuId != null) {
            this@PremiumDlgFragment.mSkuIds.add(yearlySkuId)
        }
        // Marks the shown stage now; the stage report still waits for a successful price query.
        this@PremiumDlgFragment.markStage(1)
        // The helper gets the activity, mBillingListener and a PurchaseVerifier. start() opens the
        // connection, whose outcome arrives in onSetupSuccess or onSetupError.
        this@PremiumDlgFragment.mIabHelper = IabPurchaseListener(this@PremiumDlgFragment.activity, this@PremiumDlgFragment.mBillingListener, PurchaseVerifier())
        this@PremiumDlgFragment.mIabHelper!!.start()
    }

    // The window feature must be requested before the dialog gets its content view.
    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog =
        super.onCreateDialog(savedInstanceState).apply { window?.requestFeature(Window.FEATURE_NO_TITLE) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog already exists at this point; a white background and match-parent size make
        // it cover the whole screen.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every activity result is forwarded to the billing helper; before setupBilling has
        // created the helper, results are dropped.
        if (this@PremiumDlgFragment.mIabHelper != null) {
            this@PremiumDlgFragment.mIabHelper!!.handleActivityResult(requestCode, resultCode, data)
        }
    }

    private fun bindViews(view: View) {
        // The fragment's own onClick handles these taps.
        view.findViewById<View>(R.id.subscription_year_btn)?.setOnClickListener(this@PremiumDlgFragment)
        view.findViewById<View>(R.id.subscription_month_btn)?.setOnClickListener(this@PremiumDlgFragment)
        view.findViewById<View>(R.id.subscribe_detail_btn)?.setOnClickListener(this@PremiumDlgFragment)
        if (ProStatus.isUpdateAvailable()) {
            view.findViewById<View>(R.id.update_bar)?.setVisibility(View.VISIBLE)
        } else {
            view.findViewById<View>(R.id.update_bar)?.setVisibility(View.GONE)
        }
        view.findViewById<View>(R.id.term_of_use_text)?.setOnClickListener(this@PremiumDlgFragment)
        view.findViewById<View>(R.id.privacy_policy_text)?.setOnClickListener(this@PremiumDlgFragment)
        val context = context
        if (context != null) {
            // The placeholder texts pass a blank where the price goes, so the buttons show labels
            // before bindPriceTexts fills in the real prices.
            val text = context.getString(R.string.premium_title7, " ")
            view.findViewById<TextView>(R.id.subscription_year_btn_text_1)?.setText(text)
            val text2 = context.getString(R.string.premium_subtitle1, " ")
            view.findViewById<TextView>(R.id.subscription_year_btn_text_2)?.setText(text2)
            val month = "   /" + context.getString(R.string.premium_perMonth)
            view.findViewById<TextView>(R.id.subscription_month_btn_text_1)?.setText(month)
        }
        // The layout must contain title_back, because the non-null assertion on the next line
        // throws without it.
        this@PremiumDlgFragment.mTitleBack = view.findViewById(R.id.title_back) as IconFontTextView?
        this@PremiumDlgFragment.mTitleBack!!.setOnClickListener { this@PremiumDlgFragment.closeDialog() }
        this@PremiumDlgFragment.mTitleLabel = view.findViewById<TextView>(R.id.title_label)
        this@PremiumDlgFragment.mH5NoNetworkHint = view.findViewById<View>(R.id.premium_h5_no_network_hint)
        this@PremiumDlgFragment.mHeaderImage = view.findViewById<ImageView>(R.id.header_image)
        // Landing mode keeps the header from the layout. Otherwise a remote banner URL, when one
        // is set, is loaded over it, with the bundled header as placeholder and error image.
        if (!isLanding) {
            val imageView = this@PremiumDlgFragment.mHeaderImage
            if (imageView != null && !TextUtils.isEmpty(PremiumDialogHelper.getPremiumBannerUrl())) {
                Glide.with(imageView.getContext()).load(PremiumDialogHelper.getPremiumBannerUrl()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().placeholder(R.drawable.premium_header)
                        .error(R.drawable.premium_header).into(imageView)
            }
        }
        this@PremiumDlgFragment.mRecyclerView = view.findViewById(R.id.recycler_view) as RecyclerView?
        this@PremiumDlgFragment.mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this@PremiumDlgFragment.mRecyclerView?.setLayoutManager(this@PremiumDlgFragment.mLayoutManager)
        // buildFeatureItems must run before the width calculation, because it sets mColumnCount,
        // the divisor.
        val featureItems = this@PremiumDlgFragment.buildFeatureItems()
        // Width per tile is the screen width minus five 8dp gaps, split over the items. Example: a
        // 1080 px screen at 3x density gives 8dp = 24 px and 120 px of gaps, so (1080 − 120) / 4 =
        // 240 px per square tile.
        val totalMargin = UIUtils.dpToPx(TheApplication.getAppContext().getResources(), 8.0f) * 5
        val iconWidth = (ScreenInfo.getWidth(TheApplication.getAppContext()) - totalMargin) / this@PremiumDlgFragment.mColumnCount
        val hostActivity = activity
        // Without an activity there is no RequestManager, and the tiles load no image.
        val requestManager: RequestManager? = if (hostActivity != null) Glide.with(hostActivity) else null
        val adapter = PlanFeatureAdapter(requestManager, iconWidth)
        adapter.setItems(featureItems)
        this@PremiumDlgFragment.mRecyclerView?.setAdapter(adapter)
        // This touch listener never intercepts, so touches reach the list as usual.
        this@PremiumDlgFragment.mRecyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    /**
     * Builds four fixed features, each a title string and a drawable; with no context the list is
     * empty.
     */
    private fun buildFeatureItems(): List<FeatureItem> {
        val items = ArrayList<FeatureItem>()
        val context = context
        if (context != null) {
            val resources = context.getResources()
            val title1 = resources.getString(R.string.premium_plan_title1)
            val item1 = FeatureItem(title1, R.drawable.img_watermark)
            items.add(item1)
            val title2 = resources.getString(R.string.premium_plan_title2)
            val item2 = FeatureItem(title2, R.drawable.img_curvetext)
            items.add(item2)
            val title3 = resources.getString(R.string.premium_plan_title3)
            val item3 = FeatureItem(title3, R.drawable.img_font)
            items.add(item3)
            val title4 = resources.getString(R.string.premium_plan_title4)
            val item4 = FeatureItem(title4, R.drawable.img_batch)
            items.add(item4)
        }
        // The column count always equals the item count, so all features share one row.
        this@PremiumDlgFragment.mColumnCount = items.size
        return items
    }

    /**
     * Back is consumed on key-up and routed through closeDialog, so the listener's onCancel is
     * told. Key-down returns false and passes through, and other keys are not touched.
     */
    private fun setDialogKeyListener() {
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this@PremiumDlgFragment.closeDialog()
                        return true
                    }
                }
                return false
            }
        })
    }

    private fun updatePriceDisplay() {
        // The inventory is queried on the io scheduler and the result is handled on the main
        // thread.
        this@PremiumDlgFragment.mDisposable = Single.create(object : SingleOnSubscribe<Inventory> {
            override fun subscribe(emitter: SingleEmitter<Inventory>) {
                var inventory: Inventory? = null
                if (this@PremiumDlgFragment.mIabHelper != null) {
                    // Passes null as the first argument, along with the collected SKU ids.
                    inventory = this@PremiumDlgFragment.mIabHelper!!.queryInventory(null, this@PremiumDlgFragment.mSkuIds)
                }
                if (inventory != null) {
                    emitter.onSuccess(inventory)
                } else if (!emitter.isDisposed()) {
                    emitter.onError(Throwable("inv is null"))
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Inventory> { inventory ->
            if (this@PremiumDlgFragment.isAdded()) {
                this@PremiumDlgFragment.applyInventory(inventory)
            }
            this@PremiumDlgFragment.updatePriceLabels()
            this@PremiumDlgFragment.markStage(0)
        }, Consumer<Throwable> {
            // Price query failure shows the no-network hint, error dialog -1014 and a paywall
            // event with the same code.
            this@PremiumDlgFragment.setNoNetworkVisibility(View.VISIBLE, "querySkuDetailAsync error")
            this@PremiumDlgFragment.showErrorDialog(-1014)
            this@PremiumDlgFragment.reportPaywallEvent(-1014)
        })
    }

    /**
     * Shows nothing when the fragment is detached, has no fragment manager or its host is
     * finishing. Otherwise the code is appended to the paywall_error text, for example that text
     * followed by -1014.
     */
    private fun showErrorDialog(errorCode: Int) {
        if (isDetached()) {
            return
        }
        val fm = fragmentManager
        if (fm == null) {
            return
        }
        val hostActivity = activity
        if (hostActivity != null && !hostActivity.isFinishing()) {
            val text = getResources().getString(R.string.paywall_error) + errorCode.toString()
            DialogTemplate08.Template08Builder().setDescription(text)
                    .setPositiveButton(R.string.base_ok, DismissClickListener)
                    .showDialog(fm, "PremiumDlgError")
        }
    }

    /**
     * Reads both plans from the inventory and converts them for storePrices. A plan missing from
     * the inventory, or one with empty price text, keeps currency "" and value 0, and that empty
     * currency later stops updatePriceLabels.
     */
    private fun applyInventory(inv: Inventory?) {
        if (inv == null) {
            return
        }
        var yearlyCurrency = ""
        var yearlyDetail: SkuDetails? = null
        var yearlyValue = 0.0
        if (IabUtils.hasYearlySubscription(inv)) {
            yearlyDetail = inv.getSkuDetails(this@PremiumDlgFragment.mYearlySkuId)
        }
        if (yearlyDetail != null && !TextUtils.isEmpty(yearlyDetail.getPrice())) {
            yearlyCurrency = this@PremiumDlgFragment.stripNumeric(yearlyDetail.getPrice())
            // Example: priceMicros of 59,990,000 gives 59.99, and with price text "$59.99" the
            // currency part is "$".
            yearlyValue = yearlyDetail.getPriceMicros().toDouble() / 1000000
            this@PremiumDlgFragment.mYearlyRawValue = yearlyDetail.getRawValue()
        }
        var monthlyCurrency = ""
        var monthlyValue = 0.0
        var monthlyIntroStr: String? = null
        if (IabUtils.hasMonthlySubscription(inv)) {
            val monthlyDetail = inv.getSkuDetails(this@PremiumDlgFragment.mMonthlySkuId)
            if (monthlyDetail != null && !TextUtils.isEmpty(monthlyDetail.getPrice())) {
                monthlyCurrency = this@PremiumDlgFragment.stripNumeric(monthlyDetail.getPrice())
                monthlyValue = monthlyDetail.getPriceMicros().toDouble() / 1000000
                this@PremiumDlgFragment.mMonthlyRawValue = monthlyDetail.getRawValue()
                // An intro price, when present, is stored as its currency plus the value in '#.##'
                // form. Example: intro "$0.99" with 990,000 micros gives "$" + "0.99".
                if (!TextUtils.isEmpty(monthlyDetail.getIntroPrice())) {
                    val introCurrency = this@PremiumDlgFragment.stripNumeric(monthlyDetail.getIntroPrice())
                    val introValue = monthlyDetail.getIntroPriceMicros() / 1000000.0
                    monthlyIntroStr = introCurrency + DecimalFormat("#.##").format(introValue.toFloat())
                }
            }
        }
        this@PremiumDlgFragment.storePrices(monthlyCurrency, monthlyValue.toFloat(), yearlyCurrency, yearlyValue.toFloat(), monthlyIntroStr)
    }

    /**
     * Skips the update when all four price fields already match. The intro text is not part of
     * that comparison and is only written when one of the four has changed.
     */
    private fun storePrices(monthlyPrice: String, monthlyFloat: Float, yearlyPrice: String, yearlyFloat: Float, monthlyIntro: String?) {
        if (this@PremiumDlgFragment.mPrimaryPrice == monthlyPrice &&
                this@PremiumDlgFragment.mMonthlyPriceValue == monthlyFloat &&
                this@PremiumDlgFragment.mYearlyPrice == yearlyPrice &&
                this@PremiumDlgFragment.mYearlyPriceValue == yearlyFloat) {
            return
        }
        this@PremiumDlgFragment.mPrimaryPrice = monthlyPrice
        this@PremiumDlgFragment.mMonthlyPriceValue = monthlyFloat
        this@PremiumDlgFragment.mYearlyPrice = yearlyPrice
        this@PremiumDlgFragment.mYearlyPriceValue = yearlyFloat
        this@PremiumDlgFragment.mMonthlyPriceText = monthlyIntro
    }

    /**
     * When offline, shows a toast and returns before any state change or tracking. When online,
     * records the plan for retries and failure reports, starts the store flow if the helper
     * exists, and sends event 12.
     */
    private fun startYearlyPurchase() {
        if (!DialogUtils.isNetworkAvailable()) {
            val hostActivity = activity
            if (hostActivity != null && !hostActivity.isFinishing()) {
                ToastUtils.showToast(hostActivity, getString(R.string.base_network_unavailable))
            }
            return
        }
        this@PremiumDlgFragment.mSubscriptionType = SUBSCRIPTION_YEARLY
        this@PremiumDlgFragment.mPurchaseType = 12
        if (this@PremiumDlgFragment.mIabHelper != null) {
            this@PremiumDlgFragment.mIabHelper!!.purchaseSku(this@PremiumDlgFragment.mYearlySkuId)
        }
        this@PremiumDlgFragment.trackEvent(12)
    }

    /**
     * Same steps as the yearly path, with the monthly id, SUBSCRIPTION_MONTHLY, purchase type 13
     * and event 13.
     */
    private fun startMonthlyPurchase() {
        if (!DialogUtils.isNetworkAvailable()) {
            val hostActivity = activity
            if (hostActivity != null && !hostActivity.isFinishing()) {
                ToastUtils.showToast(hostActivity, getString(R.string.base_network_unavailable))
            }
            return
        }
        this@PremiumDlgFragment.mSubscriptionType = SUBSCRIPTION_MONTHLY
        this@PremiumDlgFragment.mPurchaseType = 13
        if (this@PremiumDlgFragment.mIabHelper != null) {
            this@PremiumDlgFragment.mIabHelper!!.purchaseSku(this@PremiumDlgFragment.mMonthlySkuId)
        }
        this@PremiumDlgFragment.trackEvent(13)
    }

    /**
     * Same steps as startMonthlyPurchase; onClick calls this one when isLanding is true.
     */
    private fun startMonthlyPurchaseRetry() {
        if (!DialogUtils.isNetworkAvailable()) {
            val hostActivity = activity
            if (hostActivity != null && !hostActivity.isFinishing()) {
                ToastUtils.showToast(hostActivity, getString(R.string.base_network_unavailable))
            }
            return
        }
        this@PremiumDlgFragment.mSubscriptionType = SUBSCRIPTION_MONTHLY
        this@PremiumDlgFragment.mPurchaseType = 13
        if (this@PremiumDlgFragment.mIabHelper != null) {
            this@PremiumDlgFragment.mIabHelper!!.purchaseSku(this@PremiumDlgFragment.mMonthlySkuId)
        }
        this@PremiumDlgFragment.trackEvent(13)
    }

    /**
     * Opens the subscription details screen and sends event 14.
     */
    private fun openSubscriptionDetails() {
        SubscriptionDetailsActivity.start(activity)
        this@PremiumDlgFragment.trackEvent(14)
    }

    /**
     * Dispatches taps by view id: the plan buttons start purchases, and the legal links open
     * in-app web pages.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.close -> {
                this@PremiumDlgFragment.dismissIfPossible()
            }
            R.id.privacy_policy_text -> {
                val ctx = context
                if (ctx != null) {
                    SimpleWebViewActivity.openUrl(ctx, "https://media.photoapp.example/doc/privacy_policy", ctx.getResources().getString(R.string.p_policy))
                }
            }
            R.id.subscribe_detail_btn -> {
                this@PremiumDlgFragment.openSubscriptionDetails()
            }
            R.id.subscription_month_btn -> {
                // In landing mode the monthly button goes through startMonthlyPurchaseRetry.
                if (isLanding) {
                    this@PremiumDlgFragment.startMonthlyPurchaseRetry()
                } else {
                    this@PremiumDlgFragment.startMonthlyPurchase()
                }
            }
            R.id.subscription_year_btn -> {
                this@PremiumDlgFragment.startYearlyPurchase()
            }
            R.id.term_of_use_text -> {
                val ctx2 = context
                if (ctx2 != null) {
                    SimpleWebViewActivity.openUrl(ctx2, "https://media.photoapp.example/doc/terms_of_service", ctx2.getResources().getString(R.string.eula_text))
                }
            }
        }
    }

    /**
     * Dismisses only while the fragment is added to a manager that has not saved its state.
     * Otherwise the call does nothing and the listener is not told.
     */
    private fun dismissIfPossible() {
        val fm = fragmentManager
        if (fm != null && isAdded()) {
            if (!fm.isStateSaved()) {
                // dismissAllowingStateLoss is overridden further down, so this call also posts
                // DialogDismissedEvent.
                dismissAllowingStateLoss()
                // onCancel follows every real dismissal, including the one after a purchase, so
                // after buying the listener gets onAccept and then onCancel.
                this@PremiumDlgFragment.mListener?.onCancel()
            }
        }
    }

    /**
     * Order: broadcast the premium change, call onAccept, hide the host's logo layout, show the
     * success dialog, then close the paywall. The host activity must be a ParentActivity, or the
     * cast fails.
     */
    private fun onPurchaseSuccess() {
        EventBus.getInstance().post(PremiumChangedEvent())
        this@PremiumDlgFragment.mListener?.onAccept()
        (activity as ParentActivity).hideLogoLayout()
        // The success dialog is shown on the same fragment manager that holds this fragment, so it
        // stays on screen when the paywall is dismissed right after.
        this@PremiumDlgFragment.showResultDialog(TYPE_SUCCESS)
        this@PremiumDlgFragment.dismissIfPossible()
    }

    fun setListener(listener: PremiumDialogHelper.PremiumCallback) {
        this@PremiumDlgFragment.mListener = listener
    }

    /**
     * Verification runs on the io scheduler and only logs its errors; its answer does not change
     * the purchase flow.
     */
    private fun verifyPurchase(orderInfo: String, signature: String) {
        this@PremiumDlgFragment.mRepository!!.verify(orderInfo, signature)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<IabValidateSubscribeResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(resp: IabValidateSubscribeResponse) {
                        if (resp.getCode() != null) {
                            val code = resp.getCode()
                            code?.toInt()
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.logError(e)
                    }

                    override fun onComplete() {
                    }
                })
    }

    // Removes the numeric part of a formatted price and keeps the currency part
    private fun stripNumeric(priceText: String): String {
        // Example: "US$ 59.99" leaves " 59.99" as the numeric part, because spaces count as
        // numeric, so "US$" is returned; "59,99 €" returns "€". Empty input returns "".
        if (TextUtils.isEmpty(priceText)) {
            return ""
        }
        val numericPart = NON_NUMERIC_CHARS.matcher(priceText).replaceAll("")
        return priceText.replace(numericPart, "")
    }

    /**
     * Only 12, 13, 14, 51 and 52 pass through as codes; any other type is reported as 0.
     */
    private fun trackEvent(type: Int) {
        val source = this@PremiumDlgFragment.mSourceType.toByte()
        var typeCode = 0
        when (type) {
            14 -> {
                typeCode = 14
            }
            12 -> {
                typeCode = 12
            }
            13 -> {
                typeCode = 13
            }
            52 -> {
                typeCode = 52
            }
            51 -> {
                typeCode = 51
            }
        }
        val currentMode = this@PremiumDlgFragment.mMode
        val materialId = this@PremiumDlgFragment.mMaterialId
        // Sources 3, 5, 9, 10, 11 and 34 attach AppSource.get() and StatsContext.currentFunction,
        // and every other source sends -1 in those places. Example: trackEvent(12) from source 16
        // reports code 12 with -1.
        when (source.toInt()) {
            3, 5, 34, 9, 10, 11 -> {
                GridPremiumPlanEvent.report(
                        typeCode.toByte(),
                        source,
                        materialId,
                        currentMode,
                        AppSource.get(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        1.toByte())
                PremiumPlanEvent.sendWithLabels(
                        typeCode.toByte(),
                        source,
                        materialId,
                        currentMode,
                        StatsContext.currentFunction,
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        1.toByte())
            }
            else -> {
                GridPremiumPlanEvent.report(
                        typeCode.toByte(),
                        source,
                        materialId,
                        currentMode,
                        (-1).toByte(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        1.toByte())
                PremiumPlanEvent.sendWithLabels(
                        typeCode.toByte(),
                        source,
                        materialId,
                        currentMode,
                        (-1).toByte(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        1.toByte())
            }
        }
    }

    /**
     * Maps plan and outcome to an action code: yearly is 21 on success and 22 on failure, monthly
     * is 23 and 24, or 29 and 30 in landing mode, and anything else is 0. Both successes also
     * subscribe the device to an FCM topic, and the error code travels with the event.
     */
    private fun reportPurchaseResult(purchaseType: Int, success: Boolean, errorCode: Int) {
        val source = this@PremiumDlgFragment.mSourceType.toByte()
        val currentMode = this@PremiumDlgFragment.mMode
        val materialId = this@PremiumDlgFragment.mMaterialId
        var gridAction = 0
        if (purchaseType == 12 && success) {
            gridAction = 21
            FirebaseMessaging.getInstance().subscribeToTopic("android_has_trial")
        } else if (purchaseType == 12 && !success) {
            gridAction = 22
        } else if (purchaseType == 13 && success) {
            gridAction = if (isLanding) 29 else 23
            FirebaseMessaging.getInstance().subscribeToTopic("android_has_trial")
        } else if (purchaseType == 13 && !success) {
            gridAction = if (isLanding) 30 else 24
        }
        // The events split by source the same way as in trackEvent.
        when (source.toInt()) {
            3, 5, 34, 9, 10, 11 -> {
                GridPremiumPlanEvent.report(
                        gridAction.toByte(),
                        source,
                        materialId,
                        currentMode,
                        AppSource.get(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
                PremiumPlanEvent.sendWithErrorCode(
                        gridAction.toByte(),
                        source,
                        materialId,
                        currentMode,
                        StatsContext.currentFunction,
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
            }
            else -> {
                GridPremiumPlanEvent.report(
                        gridAction.toByte(),
                        source,
                        materialId,
                        currentMode,
                        (-1).toByte(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
                PremiumPlanEvent.sendWithErrorCode(
                        gridAction.toByte(),
                        source,
                        materialId,
                        currentMode,
                        (-1).toByte(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
            }
        }
    }

    /**
     * Always action 41 plus the given error code, split by source the same way as in trackEvent.
     */
    private fun reportPaywallEvent(errorCode: Int) {
        val source = this@PremiumDlgFragment.mSourceType.toByte()
        val currentMode = this@PremiumDlgFragment.mMode
        val materialId = this@PremiumDlgFragment.mMaterialId
        when (source.toInt()) {
            3, 5, 34, 9, 10, 11 -> {
                GridPremiumPlanEvent.report(
                        41.toByte(),
                        source,
                        materialId,
                        currentMode,
                        AppSource.get(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
                PremiumPlanEvent.sendWithErrorCode(
                        41.toByte(),
                        source,
                        materialId,
                        currentMode,
                        StatsContext.currentFunction,
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
            }
            else -> {
                GridPremiumPlanEvent.report(
                        41.toByte(),
                        source,
                        materialId,
                        currentMode,
                        (-1).toByte(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
                PremiumPlanEvent.sendWithErrorCode(
                        41.toByte(),
                        source,
                        materialId,
                        currentMode,
                        (-1).toByte(),
                        this@PremiumDlgFragment.mYearlySkuId,
                        this@PremiumDlgFragment.mMonthlySkuId,
                        errorCode,
                        1.toByte())
            }
        }
    }

    // Reports the paywall once both the billing setup (1) and the price query (0) have finished
    private fun markStage(stage: Int) {
        // Example: setupBilling marks stage 1 at 200 ms and the price query marks stage 0 at 3,400
        // ms after mStartTime. The report then carries 3400 / 1000 = 3 seconds, and mHadReport
        // blocks any repeat.
        if (stage == 0) {
            this@PremiumDlgFragment.mHasData = true
        } else {
            this@PremiumDlgFragment.mShown = true
        }
        if (this@PremiumDlgFragment.mShown && this@PremiumDlgFragment.mHasData && !this@PremiumDlgFragment.mHadReport) {
            // The elapsed milliseconds are converted to Int before the division, so the result is
            // whole seconds, rounded down.
            val visibleSeconds = (System.currentTimeMillis() - this@PremiumDlgFragment.mStartTime).toInt() / 1000
            GridPremiumPlanEvent.report(
                    41.toByte(),
                    this@PremiumDlgFragment.mSourceType.toByte(),
                    this@PremiumDlgFragment.mMaterialId,
                    this@PremiumDlgFragment.mMode,
                    AppSource.get(),
                    visibleSeconds,
                    this@PremiumDlgFragment.mYearlySkuId,
                    this@PremiumDlgFragment.mMonthlySkuId,
                    1.toByte())
            PremiumPlanEvent.sendWithStayTime(
                    41.toByte(),
                    this@PremiumDlgFragment.mSourceType.toByte(),
                    this@PremiumDlgFragment.mMaterialId,
                    this@PremiumDlgFragment.mMode,
                    StatsContext.currentFunction,
                    visibleSeconds,
                    this@PremiumDlgFragment.mYearlySkuId,
                    this@PremiumDlgFragment.mMonthlySkuId,
                    1.toByte())
            this@PremiumDlgFragment.mHadReport = true
        }
    }

    /**
     * Called from onDestroy with mTotalDuration in whole seconds, rounded down.
     */
    private fun reportDuration() {
        GridPremiumPlanEvent.report(
                42.toByte(),
                this@PremiumDlgFragment.mSourceType.toByte(),
                this@PremiumDlgFragment.mMaterialId,
                this@PremiumDlgFragment.mMode,
                AppSource.get(),
                (this@PremiumDlgFragment.mTotalDuration / 1000).toInt(),
                this@PremiumDlgFragment.mYearlySkuId,
                this@PremiumDlgFragment.mMonthlySkuId,
                1.toByte())
        PremiumPlanEvent.sendWithStayTime(
                42.toByte(),
                this@PremiumDlgFragment.mSourceType.toByte(),
                this@PremiumDlgFragment.mMaterialId,
                this@PremiumDlgFragment.mMode,
                StatsContext.currentFunction,
                (this@PremiumDlgFragment.mTotalDuration / 1000).toInt(),
                this@PremiumDlgFragment.mYearlySkuId,
                this@PremiumDlgFragment.mMonthlySkuId,
                1.toByte())
    }

    /**
     * Every dismissal through this method posts DialogDismissedEvent right after the dismiss call.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        EventBus.getInstance().post(DialogDismissedEvent())
    }

    private fun setNoNetworkVisibility(visibility: Int, message: String) {
        // Does nothing once onDestroyView has cleared the hint view.
        this@PremiumDlgFragment.mH5NoNetworkHint?.setVisibility(visibility)
    }

    /**
     * Waits until both currencies are non-empty and both values are loaded, so a plan missing from
     * the inventory leaves the placeholder texts in place.
     */
    private fun updatePriceLabels() {
        if (TextUtils.isEmpty(mPrimaryPrice) ||
                mMonthlyPriceValue == -1.0f ||
                TextUtils.isEmpty(mYearlyPrice) ||
                mYearlyPriceValue == -1.0f) {
            return
        }
        this@PremiumDlgFragment.bindPriceTexts()
        // Once the prices are shown, the back icon gets its text and the title label becomes
        // visible.
        this@PremiumDlgFragment.mTitleBack?.setText(R.string.iconfont_back)
        this@PremiumDlgFragment.mTitleLabel?.setVisibility(View.VISIBLE)
    }

    /**
     * Two layouts. Landing mode shows the intro monthly offer against the struck-through regular
     * price and an end date; otherwise each button shows its own plan's currency and value. Values
     * use '#.##' in the default locale, so 59.99 gives "59.99", 5.0 gives "5", and some locales
     * use a comma separator.
     */
    private fun bindPriceTexts() {
        val context = context
        if (context == null) {
            return
        }
        if (isLanding) {
            val yearlyFormattedPrice = DecimalFormat("#.##").format(mYearlyPriceValue)
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_1)?.setText(context.getString(R.string.premium_landing_year, mYearlyPrice + yearlyFormattedPrice))
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_2)?.setText(context.getString(R.string.premium_landing_annual))
            val monthlyFormattedPrice = DecimalFormat("#.##").format(mMonthlyPriceValue)
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1)?.setText(context.getString(R.string.premium_price_month, mMonthlyPriceText.toString()))
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_2)?.setText(context.getString(R.string.premium_landing_dis_CTA))
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.discount_note)?.setText(context.getString(R.string.premium_landing_then, mPrimaryPrice + monthlyFormattedPrice))
            this@PremiumDlgFragment.getView()?.findViewById<ImageView>(R.id.discount_mark)?.setVisibility(View.VISIBLE)
            // The intro offer ends 14 days after it started
            val introDeadlineTime = AppPreferences.getInstance().getMonthlyIntroStartTime() + 1209600000L
            // The date is formatted in the default time zone and locale, as month and day only.
            val dateFormat = SimpleDateFormat("MM/dd")
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.header_image_text)?.setText(context.getString(R.string.premium_landing_ends, dateFormat.format(introDeadlineTime)))
            // The strike-through marks the regular monthly price that applies after the intro
            // offer.
            val textDecoration = Paint.STRIKE_THRU_TEXT_FLAG
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1_1)?.setPaintFlags(textDecoration)
            this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1_1)?.setText(mPrimaryPrice + monthlyFormattedPrice)
            return
        }
        // Without landing mode, the yearly headline uses mYearlyRawValue, the subtitle the yearly
        // currency and value, and the monthly button the monthly currency and value, for example
        // "$" and 4.99 shown as "$4.99".
        this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_1)?.setText(context.getString(R.string.premium_title7, mYearlyRawValue.toString()))
        val yearlyFormattedPrice2 = DecimalFormat("#.##").format(mYearlyPriceValue)
        this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_year_btn_text_2)?.setText(context.getString(R.string.premium_subtitle1, mYearlyPrice + yearlyFormattedPrice2))
        val monthlyFormattedPrice2 = DecimalFormat("#.##").format(mMonthlyPriceValue)
        this@PremiumDlgFragment.getView()?.findViewById<TextView>(R.id.subscription_month_btn_text_1)?.setText(context.getString(R.string.premium_price_month, mPrimaryPrice + monthlyFormattedPrice2))
    }

    /**
     * Builds a DialogTemplate02 for either success or failure; an unknown type is logged and
     * nothing is shown.
     */
    private fun showResultDialog(type: Int) {
        var titleRes = 0
        var messageRes = 0
        var iconRes = 0
        var buttonRes = 0
        var clickAction: DialogInterface.OnClickListener? = null
        var cancelAction: DialogInterface.OnCancelListener? = null
        var tag = ""
        when (type) {
            TYPE_SUCCESS -> {
                titleRes = R.string.subscription_success_title
                messageRes = R.string.premium_description
                iconRes = R.drawable.premium_dialogue_success
                buttonRes = R.string.ss_cta_gotit
                clickAction = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        this@PremiumDlgFragment.mListener?.onError()
                    }
                }
                cancelAction = object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        this@PremiumDlgFragment.mListener?.onError()
                    }
                }
                tag = "PremiumDlgFragment_SubscribeSuccess"
            }
            TYPE_FAIL -> {
                // Monthly failures in landing mode show no failure dialog and send no event 61.
                if (mSubscriptionType == SUBSCRIPTION_MONTHLY && isLanding) {
                    return
                }
                titleRes = R.string.subscription_fail_title
                messageRes = R.string.subscription_fail_content
                iconRes = R.drawable.premium_dialogue_detention
                buttonRes = R.string.splash_freetrial
                clickAction = object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The retry button reports event 62 and then restarts the plan stored in
                        // mSubscriptionType; with SUBSCRIPTION_NONE only the event is sent.
                        GridPremiumPlanEvent.report(
                                62.toByte(),
                                this@PremiumDlgFragment.mSourceType.toByte(),
                                this@PremiumDlgFragment.mMaterialId,
                                this@PremiumDlgFragment.mMode,
                                AppSource.get(),
                                this@PremiumDlgFragment.mYearlySkuId,
                                this@PremiumDlgFragment.mMonthlySkuId,
                                1.toByte())
                        PremiumPlanEvent.sendWithLabels(
                                62.toByte(),
                                this@PremiumDlgFragment.mSourceType.toByte(),
                                this@PremiumDlgFragment.mMaterialId,
                                this@PremiumDlgFragment.mMode,
                                StatsContext.currentFunction,
                                this@PremiumDlgFragment.mYearlySkuId,
                                this@PremiumDlgFragment.mMonthlySkuId,
                                1.toByte())
                        if (mSubscriptionType == SUBSCRIPTION_NONE) {
                            return
                        }
                        if (mSubscriptionType != SUBSCRIPTION_MONTHLY) {
                            if (mSubscriptionType == SUBSCRIPTION_YEARLY) {
                                this@PremiumDlgFragment.startYearlyPurchase()
                            }
                        } else {
                            this@PremiumDlgFragment.startMonthlyPurchase()
                        }
                    }
                }
                cancelAction = object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        // Cancelling the failure dialog reports event 63 and nothing else.
                        GridPremiumPlanEvent.report(
                                63.toByte(),
                                this@PremiumDlgFragment.mSourceType.toByte(),
                                this@PremiumDlgFragment.mMaterialId,
                                this@PremiumDlgFragment.mMode,
                                AppSource.get(),
                                this@PremiumDlgFragment.mYearlySkuId,
                                this@PremiumDlgFragment.mMonthlySkuId,
                                1.toByte())
                        PremiumPlanEvent.sendWithLabels(
                                63.toByte(),
                                this@PremiumDlgFragment.mSourceType.toByte(),
                                this@PremiumDlgFragment.mMaterialId,
                                this@PremiumDlgFragment.mMode,
                                StatsContext.currentFunction,
                                this@PremiumDlgFragment.mYearlySkuId,
                                this@PremiumDlgFragment.mMonthlySkuId,
                                1.toByte())
                    }
                }
                tag = "PremiumDlgFragment_SubscribeFailure"
            }
            else -> {
                Logger.debug("popupPremiumPromotion get unknown type = $type")
                return
            }
        }
        val builder = DialogTemplate02.Template02Builder()
        val fm = fragmentManager
        // Without a fragment manager the dialog is skipped, but failure event 61 below is still
        // sent.
        if (fm != null) {
            builder.setTitle(titleRes).setDescription(messageRes).setImage(iconRes)
                    .setPositiveButton(buttonRes, clickAction)
                    .setBackground(R.drawable.premium_gradient_cta_bg_r2dp)
                    .setOnCancelListener(cancelAction)
                    .showDialog(fm, tag)
        }
        if (type == TYPE_FAIL) {
            GridPremiumPlanEvent.report(
                    61.toByte(),
                    this@PremiumDlgFragment.mSourceType.toByte(),
                    this@PremiumDlgFragment.mMaterialId,
                    this@PremiumDlgFragment.mMode,
                    AppSource.get(),
                    this@PremiumDlgFragment.mYearlySkuId,
                    this@PremiumDlgFragment.mMonthlySkuId,
                    1.toByte())
            PremiumPlanEvent.sendWithLabels(
                    61.toByte(),
                    this@PremiumDlgFragment.mSourceType.toByte(),
                    this@PremiumDlgFragment.mMaterialId,
                    this@PremiumDlgFragment.mMode,
                    StatsContext.currentFunction,
                    this@PremiumDlgFragment.mYearlySkuId,
                    this@PremiumDlgFragment.mMonthlySkuId,
                    1.toByte())
        }
    }

    private fun closeDialog() {
        this@PremiumDlgFragment.dismissIfPossible()
    }

    /**
     * Creates the receiver and registers it with the host activity; the field check keeps it from
     * being registered twice.
     */
    private fun registerNetworkReceiver() {
        if (this@PremiumDlgFragment.mNetworkReceiver == null) {
            this@PremiumDlgFragment.mNetworkReceiver = ConnectivityReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            val hostActivity = activity
            if (hostActivity != null) {
                hostActivity.registerReceiver(this@PremiumDlgFragment.mNetworkReceiver, filter)
            }
        }
    }

    /**
     * Unregisters only when an activity is present, and clears the field only then.
     */
    private fun unRegisterNetworkReceiver() {
        if (this@PremiumDlgFragment.mNetworkReceiver != null) {
            val hostActivity = activity
            if (hostActivity != null) {
                hostActivity.unregisterReceiver(this@PremiumDlgFragment.mNetworkReceiver)
                this@PremiumDlgFragment.mNetworkReceiver = null
            }
        }
    }

    /**
     * Compares against mConnected and calls setupBilling on every change, in either direction.
     * Example: a dialog opened offline starts nothing, and a later broadcast that finds a network
     * starts billing.
     */
    private fun updateNetworkState() {
        val isAvailable = DialogUtils.isNetworkAvailable()
        if (this@PremiumDlgFragment.mConnected != isAvailable) {
            this@PremiumDlgFragment.mConnected = isAvailable
            this@PremiumDlgFragment.setupBilling()
        }
    }

    /**
     * Must be set before onCreate, which reads it to pick the monthly SKU.
     */
    fun setLanding(isLanding: Boolean) {
        this@PremiumDlgFragment.isLanding = isLanding
    }

    /**
     * An inner class, so that it can call updateNetworkState; any action other than
     * CONNECTIVITY_ACTION is ignored.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                this@PremiumDlgFragment.updateNetworkState()
            }
        }
    }

    /**
     * Adapter for the feature tiles; every holder gets the shared RequestManager and the square
     * size. Until setItems is called, getItemCount returns 0.
     */
    class PlanFeatureAdapter(private val requestManager: RequestManager?, private val imageSize: Int) : RecyclerView.Adapter<PlanFeatureViewHolder>() {

        private var items: List<FeatureItem>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanFeatureViewHolder {
            return PlanFeatureViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_plan_feature_item, parent, false),
                    this@PlanFeatureAdapter.requestManager,
                    this@PlanFeatureAdapter.imageSize)
        }

        override fun onBindViewHolder(holder: PlanFeatureViewHolder, position: Int) {
            if (this@PlanFeatureAdapter.items != null) {
                holder.bind(this@PlanFeatureAdapter.items!!.get(position), position)
            }
        }

        fun setItems(list: List<FeatureItem>) {
            this@PlanFeatureAdapter.items = list
        }

        override fun getItemCount(): Int {
            return if (this@PlanFeatureAdapter.items == null) 0 else this@PlanFeatureAdapter.items!!.size
        }
    }

    /**
     * Sizes each tile as an imageSize square with a 7dp left margin, then loads its drawable and
     * sets its title.
     */
    class PlanFeatureViewHolder(view: View, private val requestManager: RequestManager?, private val imageSize: Int) : RecyclerView.ViewHolder(view) {

        /**
         * Computed once per holder from the application context.
         */
        private val margin: Int = UIUtils.dpToPx(TheApplication.getAppContext().getResources(), 7.0f)

        fun bind(item: FeatureItem, position: Int) {
            // The cast holds because the item is inflated with the RecyclerView as its parent,
            // which gives it RecyclerView.LayoutParams.
            val layoutParams = this@PlanFeatureViewHolder.itemView.getLayoutParams() as RecyclerView.LayoutParams
            layoutParams.width = this@PlanFeatureViewHolder.imageSize
            layoutParams.height = this@PlanFeatureViewHolder.imageSize
            layoutParams.leftMargin = this@PlanFeatureViewHolder.margin
            val imageView = this@PlanFeatureViewHolder.itemView.findViewById<ImageView>(R.id.image_view)
            if (imageView != null) {
                // Glide loads the drawable id and shows a grey color on failure; with no
                // RequestManager nothing is loaded.
                this@PlanFeatureViewHolder.requestManager?.load(item.imageRes)?.dontAnimate()?.diskCacheStrategy(DiskCacheStrategy.RESOURCE)?.centerCrop()?.error(R.color.pg_grey_300)?.into(imageView)
            }
            this@PlanFeatureViewHolder.itemView.findViewById<TextView>(R.id.title)?.setText(item.title)
            // The adapter position is stored as the view tag.
            this@PlanFeatureViewHolder.itemView.setTag(position)
        }
    }

    /**
     * Stateless listener that just dismisses the dialog it belongs to.
     */
    private object DismissCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Same behavior as DismissCancelListener; it is used as the OK button of the error dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Title text and drawable id for one feature tile.
     */
    data class FeatureItem(val title: String, val imageRes: Int)

    /**
     * Holds the factory, the argument key, the price pattern and the plan and result constants.
     */
    companion object FACTORY {

        private const val BUNDLE_TAG_DISABLE_WATERMARK = "PremiumDlgFragment.DisableWatermarkAfterPurchase"
        /**
         * Matches every character that is not a digit, '|', a space, '.' or ','; stripNumeric
         * deletes these matches to find the numeric part.
         */
        private val NON_NUMERIC_CHARS: Pattern = Pattern.compile("[^0-9| \\.\\,]")

        /**
         * Values for mSubscriptionType; NONE is the state before any purchase starts.
         */
        private const val SUBSCRIPTION_NONE = 0
        private const val SUBSCRIPTION_MONTHLY = 1
        private const val SUBSCRIPTION_YEARLY = 2
        /**
         * Types accepted by showResultDialog.
         */
        private const val TYPE_SUCCESS = 1
        private const val TYPE_FAIL = 2

        /**
         * The listener is optional. Source, mode, material id and the landing flag go into plain
         * fields, and only the watermark flag goes into the arguments Bundle, which the framework
         * keeps when it recreates the fragment.
         */
        fun newInstance(sourceType: Byte, mode: Byte, materialId: String, listener: PremiumDialogHelper.PremiumCallback?, fragmentManager: FragmentManager, disableWatermark: Boolean): PremiumDlgFragment {
            val fragment = PremiumDlgFragment()
            if (listener != null) {
                fragment.setListener(listener)
            }
            fragment.setSourceType(sourceType.toInt())
            fragment.setMode(mode)
            fragment.setMaterialId(materialId)
            fragment.setLanding(ProStatus.shouldShowLanding())
            val args = Bundle()
            args.putBoolean(BUNDLE_TAG_DISABLE_WATERMARK, disableWatermark)
            fragment.setArguments(args)
            return fragment
        }
    }
}
