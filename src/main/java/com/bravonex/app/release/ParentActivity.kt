/*
 * Provides a base activity that app screens extend, keeping lifecycle flags, the global foreground
 * flag in ReleaseHelper, and a main-thread coroutine scope that is cancelled in onDestroy.
 * onActivityResult routes request code 10001 to whichever tagged fragments are attached, and it
 * handles request code 13273 as a social login result. For that result it either launches
 * performSnsLogin on the scope or calls the cancel hooks and broadcasts a cancel action. Rewarded
 * ad loaders are cached per position id in adCache. getAdView returns loaders only after
 * checkAdEligibility has enabled ads, and onDestroy clears every cached loader.
 */
package com.bravonex.app.release

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.bravonex.app.R
import com.bravonex.app.common.AppState
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.controller.ToolbarController
import com.bravonex.app.manager.CoroutineHelper
import com.bravonex.app.release.filter.FilterGroupDetailDialog
import com.bravonex.app.sns.login.LoginHandler
import com.bravonex.app.store.ui.PostGroupDetaildialog
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.common.SettingsUtils
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.release.ReleaseHelper
import com.bravonex.baselib.settings.AppPreferences
import com.bravonex.ad.loader.RewardedAdmobAdLoader
import com.bravonex.cloudlib.ads.AdUserUtils
import com.bravonex.cloudlib.sns.SnsUtils
import com.bravonex.cloudlib.sns.login.SnsManager
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

abstract class ParentActivity : AppCompatActivity(), CoroutineScope {
    @JvmField
    var contentLayout: LinearLayout? = null
    @JvmField
    var isAdShown = false
    @JvmField
    var screenTag = ""
    /**
     * Set true by onStop and onSaveInstanceState, and cleared by onCreate, onStart, onResume,
     * onNewIntent and onActivityResult; isStopped() exposes it.
     */
    private var isStopped = false
    private var startTimeMillis: Long = 0
    private var mStopTimeMillis: Long = 0
    private var isResumed: Boolean = false
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set in onCreate; logScreenView dereferences it with !!, so it must not be called before
     * onCreate.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Stays false until checkAdEligibility runs, and while it is false getAdView returns null.
     */
    private var isAdEnabled: Boolean = false
    /**
     * When true, the next onResume forces portrait orientation once and resets this flag.
     */
    private var restoreOrientation = false

    /**
     * Delegates to a MainScope, so launch blocks started here run on the main dispatcher and stop
     * when onDestroy cancels the scope.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    private val coroutineScope = MainScope()

    private fun hasBackFlag(): Boolean {
        // A missing intent or a missing extra both count as false.
        return intent?.getBooleanExtra(backFlagKey, false) == true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        activityRef = WeakReference<Activity>(this)
        try {
            // An IllegalStateException from the superclass is printed and swallowed, so the rest
            // of this setup and the subclass's onCreate still run.
            super.onCreate(savedInstanceState)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        if (hasBackFlag()) {
            window.setWindowAnimations(R.style.actWindowAnim)
        }
        isStopped = false
        // Reapplies the stored settings each time an activity of this hierarchy is created.
        SettingsUtils.applySetting(this, SettingsUtils.getSetting(this))
        AppLogger.log("ActivityState onCreate-" + javaClass.simpleName)
    }

    override fun onResume() {
        // Set before super.onResume and cleared first in onPause, so the flag tracks whichever
        // activity is currently resumed.
        ReleaseHelper.isInForeground = true
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm?.cancelAll()
        // Runs GlobalPrefSubscriber on an io thread without waiting; nothing observes when it
        // completes.
        Completable.create(GlobalPrefSubscriber)
                .subscribeOn(Schedulers.io())
                .subscribe()
        super.onResume()
        isStopped = false
        isResumed = true
        if (restoreOrientation) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            restoreOrientation = false
        }
        AppLogger.log("ActivityState onResume-" + javaClass.simpleName)
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
        startTimeMillis = System.currentTimeMillis()
    }

    override fun onStop() {
        isStopped = true
        super.onStop()
        mStopTimeMillis = System.currentTimeMillis()

        AppLogger.log("ActivityState onStop-" + javaClass.simpleName)
    }

    override fun onDestroy() {
        // The scope is cancelled first, so a login coroutine still pending from onActivityResult
        // does not continue on a destroyed activity.
        coroutineScope.cancel()
        super.onDestroy()
        AppLogger.log("ActivityState onDestroy-" + javaClass.simpleName)

        for (key in adCache.keys) {
            val ad = adCache[key]
            // Each cached loader is cleared before the map is emptied, so no loader outlives the
            // activity through adCache.
            ad?.clear()
        }
        adCache.clear()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        AppLogger.log("ActivityState onUserLeaveHint-" + javaClass.simpleName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        isStopped = false
        // The result goes to each tagged fragment that is attached. The premium dialog fragment
        // takes it in place of super, and the early return keeps super from running a second time
        // below.
        if (requestCode == 10001) {
            val premiumDlgFragment = supportFragmentManager.findFragmentByTag(NewPremiumDlgFragment.LOG_TAG) as NewPremiumDlgFragment?
            val imgStickerFragment = supportFragmentManager.findFragmentByTag("StickerView") as StickerViewFragment?
            val filterGroupDetailDialog = supportFragmentManager.findFragmentByTag("filterGroupDetailDialog") as FilterGroupDetailDialog?
            val listFragment = supportFragmentManager.findFragmentByTag(FragmentBgList.TAG) as FragmentBgList?

            val fr = supportFragmentManager.findFragmentByTag("PostGroupDetaildialog") as PostGroupDetaildialog?
            fr?.onActivityResult(requestCode, resultCode, data)
            listFragment?.onActivityResult(requestCode, resultCode, data)

            imgStickerFragment?.onActivityResult(requestCode, resultCode, data)
            filterGroupDetailDialog?.onActivityResult(requestCode, resultCode, data)

            if (premiumDlgFragment != null) {
                premiumDlgFragment.onActivityResult(requestCode, resultCode, data)
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
            return
        } else if (requestCode == 13273) {
            // A stored SDK login type is cleared whatever the result code, so a later login starts
            // without it.
            if (SnsUtils.getLoginType() == SnsManager.LoginTypes.sdkLoginType()) {
                SnsUtils.clearLoginType(this@ParentActivity)
            }
            //When login and result code is OK
            if (resultCode == Activity.RESULT_OK && !AsyncRunner.isInvalid(data)) {
                if (data != null) {
                    val pageName = data.getStringExtra("page_name")
                    // A missing serial id becomes 0. The page_name extra must be present because
                    // of the !! below.
                    val serialId = data.getLongExtra("login_event_serial_id", 0)
                    val sdkData = data.getBundleExtra("signData")

                    launch {
                        // Awaiting inside launch ties the login to this activity's scope, so
                        // onDestroy cancels it.
                        val result = performSnsLogin(pageName!!, serialId, sdkData)
                        result.await()
                    }
                }
            } else {
                // The cancel hook runs before the finished hook. Then an in-process broadcast
                // tells local receivers that the login was cancelled.
                onLoginCanceledHook()
                onLoginFinishedHook()

                // cancel login from snsLogin
                val it = Intent("action_login_cancel_from_login")
                LocalBroadcastManager.getInstance(this).sendBroadcast(it)
            }
        }

        // Reached for 13273 and for every request code other than 10001.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Wraps a LoginHandler in a Deferred on this activity's coroutine context. The handler is
     * keyed by this activity's hashCode and the serial id from the result. Its progress callbacks
     * are intentionally empty.
     */
    private suspend fun performSnsLogin(pageName: String, serialId: Long, sdkData: Bundle?): Deferred<Int> = CoroutineHelper.asyncDeferred(coroutineContext) { _, _ ->
        LoginHandler(hashCode(), serialId)
                .setProgressListener(object : LoginHandler.LoginProgressListener {
                    override fun onVerifying() {
                    }

                    override fun onVerified() {
                    }
                })
                .loginWithSdk(pageName, this@ParentActivity, sdkData)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        isStopped = false
    }

    fun hideLogoLayout() {
        (findViewById<View>(R.id.logo_layout) as? RelativeLayout)?.visibility = View.GONE
    }

    override fun onPause() {
        ReleaseHelper.isInForeground = false
        super.onPause()
        isResumed = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        isStopped = true
        super.onSaveInstanceState(outState)
        val toolbarController = getToolbarController()
        // The toolbar is set to state 1 only when a subclass supplies a controller; the base class
        // returns null.
        toolbarController?.setState(1)
    }

    fun showPremiumDialog(materialCatalog: Byte, dlgType: Byte, materialId: String) {
        // Discards the Boolean from the helper and passes no callback.
        showPremiumDialog(materialCatalog, dlgType, materialId, null)
    }

    fun showPremiumDialog(materialCatalog: Byte, dlgType: Byte, materialId: String, callback: PremiumDialogHelper.PremiumCallback?): Boolean {
        // Defaults disableWatermark to true.
        return showPremiumDialog(materialCatalog, dlgType, materialId, callback, true)
    }

    fun showPremiumDialog(materialCatalog: Byte, dlgType: Byte, materialId: String, callback: PremiumDialogHelper.PremiumCallback?, disableWatermark: Boolean): Boolean {
        val fragmentManager = supportFragmentManager
        // All three overloads end here and show the dialog on this activity's
        // supportFragmentManager; the helper's Boolean is returned unchanged.
        return PremiumDialogHelper.showPremiumDialog(materialCatalog, dlgType, materialId, callback, disableWatermark, fragmentManager)
    }

    fun isStopped(): Boolean {
        return isStopped
    }

    fun getAdView(posId: String): RewardedAdmobAdLoader? {
        // Null until checkAdEligibility has enabled ads.
        if (!isAdEnabled) {
            return null
        }

        val adaptor: RewardedAdmobAdLoader?
        if (adCache.containsKey(posId)) {
            adaptor = adCache[posId]
        } else {
            adaptor = RewardedAdmobAdLoader(this, posId)
            adCache[posId] = adaptor
        }
        // load() is called on every request, including for a cached loader; for example, two calls
        // with the same posId return the same instance and load it twice.
        adaptor?.load()
        return adaptor
    }

    /**
     * Starts from enabled and turns ads off if the user is premium, if Play services are
     * unavailable, or if the user is ad-free. Subclasses may override it.
     */
    open fun checkAdEligibility() {
        isAdEnabled = true

        if (IabUtils.isPremiumUser()) {
            isAdEnabled = false
        } else if (!isGooglePlayAvailable) {
            isAdEnabled = false
        } else if (AdUserUtils.isAdFree()) {
            isAdEnabled = false
        }
    }

    protected val isGooglePlayAvailable: Boolean
        get() {
            var ret = false
            // Any exception from the Play services check is treated as unavailable.
            try {
                ret = com.google.android.gms.common.GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(this) == com.google.android.gms.common.ConnectionResult.SUCCESS
            } catch (e: Exception) {

            }

            return ret
        }

    /**
     * Log Fire Base Screen view
     */
    protected fun logScreenView(clz: Class<*>?) {
        // A null class, or one with an empty simple name, logs nothing.
        if (clz == null || TextUtils.isEmpty(clz!!.getSimpleName())) {
            return
        }
        var screenName = clz.simpleName

        val act = activityRef!!.get()
        // The analytics instance is created only when it is still null, so at most one event is
        // logged per activity instance and later calls do nothing.
        if (act != null && !act.isFinishing() && firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(act)
            if (firebaseAnalytics != null) {

                // Every name except the main page gets the current AppState suffix; for example,
                // "MainPage" is logged unchanged while any other screen name gets the suffix
                // appended.
                if (screenName != mainPageName) {
                    screenName += AppState.getStateSuffix(AppState.currentState)
                }
                firebaseAnalytics!!.logEvent(screenName, null)
            }
        }
    }

    /**
     * Called after onLoginCanceledHook when a 13273 result is not a successful login.
     */
    open fun onLoginFinishedHook() {
    }

    /**
     * onActivityResult ignores the returned value.
     */
    open fun onLoginCanceledHook(): Boolean {
        return false
    }

    open fun getToolbarController(): ToolbarController? {
        return null
    }

    companion object {
        /**
         * Both newIntent and hasBackFlag use this key, so they stay in step.
         */
        private var backFlagKey = "back_flag"
        private var mainPageName = "MainPage"

        /**
         * A single shared instance that sets the like-notification count to 1 on every resume and
         * then completes.
         */
        private object GlobalPrefSubscriber : CompletableOnSubscribe {
            @Throws(Exception::class)
            override fun subscribe(emitter: CompletableEmitter) {
                val pref = AppPreferences.getInstance()
                pref.setLikeNotificationCount(1)

                emitter.onComplete()
            }
        }

        fun getBackFlagKey(): String = backFlagKey

        @JvmStatic
        fun newIntent(hasBackFlag: Boolean) = Intent().apply { putExtra(getBackFlagKey(), hasBackFlag) }
    }

    /**
     * Each activity instance has its own cache, keyed by ad position id and emptied in onDestroy.
     */
    private val adCache = ConcurrentHashMap<String, RewardedAdmobAdLoader>()

}
