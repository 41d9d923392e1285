/*
 * Shows the user's profile page: a header that switches between logged-in and logged-out layouts,
 * a list of feature rows, and a premium section with an expiry date. updateView redraws the whole
 * screen, and it is called from onCreate, the purchase observer, the login coroutines, logout and
 * the edit-profile dialog's dismissal. purchaseState is written by the observer and read by
 * updateView to decide the manage row and which expiry source to show. Each click handler reports
 * its action to three analytics reporters, tagged with the current login status, before doing its
 * work. Coroutines are launched with the unqualified launch, so they run in the activity's own
 * scope.
 */
package com.bravonex.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bravonex.app.dialog.PremiumDetailDialog
import com.bravonex.app.iab.IabUtils
import com.bravonex.app.iab.PremiumService
import com.bravonex.app.newhome.model.HomeModelHolder
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.release.PremiumDialogHelper
import com.bravonex.app.release.SubscriptionDetailsActivity
import com.bravonex.app.resources.PurchaseManager
import com.bravonex.app.sns.EditProfileDialogFragment
import com.bravonex.app.sns.login.UserLoginViewModel
import com.bravonex.app.sns.models.SnsModel
import com.bravonex.app.store.ui.StoreManagerActivity
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.analytics.event.LoginEvent
import com.bravonex.baselib.analytics.event.MainPageEvent
import com.bravonex.baselib.analytics.event.PremiumPlanEvent
import com.bravonex.baselib.analytics.event.ProfileEvent
import com.bravonex.baselib.analytics.grid.GridPlusLiteScreenEvent
import com.bravonex.baselib.analytics.grid.GridPlusProfileAndroid
import com.bravonex.baselib.analytics.grid.GridPremiumPlanEvent
import com.bravonex.baselib.analytics.vido.LoginStats
import com.bravonex.baselib.analytics.vido.MainPageStats
import com.bravonex.baselib.analytics.vido.ProfileStats
import com.bravonex.baselib.analytics.vido.VidoPremiumPlanEvent
import com.bravonex.baselib.common.CloudInstaller
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.config.AppLogger
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.settings.PrefSettings
import com.bravonex.baselib.view.IconFontTextView
import com.bravonex.cloudlib.sns.SnsUtils
import com.bravonex.cloudlib.sns.data.ProfileManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The activity is its own View.OnClickListener: every clickable row registers `this`, and onClick
 * dispatches by view id.
 */
class MyProfileActivity : ParentActivity(), View.OnClickListener {

    // Refreshes the page whenever the purchase state changes
    private val purchaseObserver = Observer<PremiumService.BillingState> {
        // Skips redraws while the activity is closing, when its views should no longer be updated.
        if (isFinishing) return@Observer
        // Stored before the redraw because updateView reads purchaseState for the manage row and
        // the expiry date.
        purchaseState = it
        updateView(IabUtils.isPremiumUser())
    }

    /**
     * Set in onCreate. showLogin dereferences it with `!!`, so no login may start before onCreate
     * has run.
     */
    private var loginViewModel: UserLoginViewModel? = null
    /**
     * Kept so that onDestroy can cancel a login flow that is still suspended.
     */
    private var loginJob: Job? = null
    /**
     * Registered with the activity as the lifecycle owner, so deliveries follow the activity's
     * lifecycle and the observer does not redraw before onCreate has set the content view.
     */
    init{
        PurchaseManager.getInstance().purchaseEvents.observe(this, purchaseObserver)
    }
    /**
     * Null until the first purchase event arrives. updateView then treats the manage row and the
     * store-expiry branch as not applicable and falls back to the profile's expiry.
     */
    private var purchaseState : PremiumService.BillingState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        // ViewModelProviders.of(this) scopes the view model to this activity, so it is kept across
        // configuration changes.
        loginViewModel = ViewModelProviders.of(this).get(UserLoginViewModel::class.java)

        val isPremium = false
        // The first draw uses the non-premium premium section. The observer, login, logout and
        // dialog paths redraw it later with a real premium value.
        updateView(isPremium)

        // The same event goes to three reporters with identical fixed numeric arguments. Keep the
        // three calls in step when changing them.
        GridPremiumPlanEvent.reportSecondary(
            66,
            99,
            99
        )
        PremiumPlanEvent.sendExitPage(
            66,
            99,
            99
        )
        VidoPremiumPlanEvent.reportSecondary(66,
            99, 99)

        MainPageEvent(MainPageEvent.Feature.MY_PROFILE, MainPageEvent.Action.CLICK).reportAsync()
        MainPageStats(MainPageStats.MainFeature.MY_PROFILE, MainPageStats.MainAction.CLICK).reportAsync()
        // Login status is read separately for each reporter at the moment the page is displayed.
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.DISPLAY
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.DISPLAY
        )
            .reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.DISPLAY
        )
            .reportAsync()

        // The receive loop is started before the profile refresh below is requested.
        monitorLoginModelChannel()

        // Only a logged-in user has a profile to refresh.
        if (SnsUtils.isLogin(this)) {
            SnsModel.refreshProfile(this)
        }
    }

    /**
     * Receives values from SnsModel.countChannel for as long as the coroutine runs. The loop ends
     * only when the channel closes or the coroutine is cancelled. When a received value equals
     * SnsModel.count, it performs the same local logout steps as confirmLogout, then redraws using
     * the cached purchaseState instead of querying IabUtils.
     */
    private fun monitorLoginModelChannel() {
        launch {
            for (count in SnsModel.countChannel) {
                if (count == SnsModel.count) {
                    val profileManager = ProfileManager.getInstance(this@MyProfileActivity)
                    val profile = profileManager.mProfile
                    if (profile != null) {
                        // A stored profile must have both a token and a uid. If either is null,
                        // `!!` throws here.
                        SnsModel.logout(profile.token!!, profile.uid!!)
                    }
                    SnsUtils.setLogin(this@MyProfileActivity)
                    // A null purchaseState counts as non-premium for this redraw.
                    updateView(purchaseState?.isPremium ?: false)
                }
            }
        }
    }

    /**
     * Reports the login-display events, then runs the login flow in a coroutine. If the user is
     * already logged in by the time the coroutine runs, it only redraws.
     */
    private fun showLogin() {
        GridPlusLiteScreenEvent(
            33,
            0,
            1
        ).reportAsync()
        com.bravonex.baselib.analytics.event.LoginEvent(
            LoginEvent.LoginAction.DISPLAY).reportAsync()
        LoginStats(
            LoginStats.LoginAction.DISPLAY)
            .reportAsync()
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_LOGIN
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_LOGIN
        ).reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_LOGIN
        ).reportAsync()
        // Keeps the scope's context and adds LoginErrorHandler under the CoroutineExceptionHandler
        // key. The resulting job is stored so that onDestroy can cancel it.
        loginJob = launch(coroutineContext + LoginErrorHandler()) {
            if (SnsUtils.isLogin(this@MyProfileActivity)) {
                updateView(IabUtils.isPremiumUser())
                return@launch
            }
            // Suspends until the login flow reports a result. `!!` relies on onCreate having set
            // the view model.
            val loginResult = loginViewModel!!.start(
                this@MyProfileActivity,
                source = 33
            )
            Logger.debug("likestory loginResult $loginResult")
            // Only a successful login redraws the page. Any other result leaves the screen as it
            // was.
            if (loginResult == UserLoginViewModel.LoginResult.Success) {
                updateView(IabUtils.isPremiumUser())
            }
            if (loginResult == UserLoginViewModel.LoginResult.Failed) {
            }
        }
    }

    /**
     * Rebinds every listener and visibility on each call, so it can be called repeatedly from any
     * path. It works in three steps: the rows common to both states, the header chosen by
     * SnsUtils.isLogin, and the premium section chosen by isPremium together with purchaseState.
     */
    private fun updateView(isPremium: Boolean) {
        findViewById<IconFontTextView>(R.id.back_icon).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.func_invite_friend).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.func_premium_plan).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.func_downloaded_materials).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.func_subscription_details).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.func_logout).setOnClickListener(this)
        // The title is chosen from IabUtils directly, not from the isPremium argument.
        findViewById<TextView>(R.id.func_premium_plan_title).text = getPremiumPlanTitle()
        if (SnsUtils.isLogin(this)) {
            findViewById<LinearLayout>(R.id.header_not_login).visibility = View.GONE
            findViewById<LinearLayout>(R.id.header_login).visibility = View.VISIBLE
            // Listeners are swapped along with visibility, so only the shown header or login
            // button responds to taps.
            findViewById<LinearLayout>(R.id.header_login).setOnClickListener(this)
            findViewById<Button>(R.id.func_login).setOnClickListener(null)
            findViewById<ConstraintLayout>(R.id.func_logout).setOnClickListener(this)
            findViewById<ConstraintLayout>(R.id.func_logout).visibility = View.VISIBLE

            // Without an icon no load is started, and the image view keeps whatever it last
            // showed.
            val icon = SnsUtils.getIcon()
            if (icon != null) {
                // The image is cropped to a circle, and the default avatar is shown while the load
                // is pending.
                Glide.with(findViewById<ImageView>(R.id.profile_icon))
                    .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .asDrawable()
                    .placeholder(R.drawable.cloudlib_default_avatar)
                    .load(icon)
                    .into(findViewById<ImageView>(R.id.profile_icon))
            }
            // The name is written only when both a profile and a nickname exist. Otherwise the
            // text view keeps its previous value.
            val profileManager =
                ProfileManager.getInstance(TheApplication.getApplication())
            if (profileManager != null) {
                val profile = profileManager.mProfile
                if (profile != null) {
                    val name = profile.nickname
                    if (name != null) {
                        findViewById<TextView>(R.id.profile_name).text = name
                    }
                }
            }
        } else {
            // In the logged-out state the logout row is both hidden and detached, so it cannot be
            // tapped.
            findViewById<LinearLayout>(R.id.header_not_login).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.header_login).visibility = View.GONE
            findViewById<Button>(R.id.func_login).setOnClickListener(this)
            findViewById<ConstraintLayout>(R.id.func_logout).setOnClickListener(null)
            findViewById<ConstraintLayout>(R.id.func_logout).visibility = View.GONE
        }

        // Premium section: a feedback row, an optional manage row, and an expiry date taken from
        // one of three sources in the branches below.
        if (isPremium) {
            findViewById<ConstraintLayout>(R.id.func_member_feedback).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.func_member_feedback).setOnClickListener(this)
            // The manage entry is only offered for an unexpired premium purchase
            if ( purchaseState?.isPremium == true && purchaseState?.isExpired == false) {
                findViewById<ConstraintLayout>(R.id.func_premium_plan_manage).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.func_premium_plan_manage).setOnClickListener(this)
            }

            // Active store purchase: the later of the purchase period end and the profile's expiry
            if (purchaseState?.isActive == true && (purchaseState?.premiumPurchase?.purchaseTime?:0L) != 0L ){

                findViewById<TextView>(R.id.premium_plan_expire_date).visibility = View.VISIBLE
                // premiumExpireAt is in seconds and is converted to milliseconds. A missing
                // profile or value becomes 0, which can never win the max below.
                val profileExperiedAt = ((ProfileManager.getInstance(this@MyProfileActivity).mProfile?.premiumExpireAt?:0L) * 1000L)
                // The plan length in days is 30 for monthly, 365 for yearly, and 0 otherwise. In
                // the 0 case, the purchase time itself competes with the profile's expiry.
                var monthExpiredDays = 0L
                if(purchaseState?.isMonthly == true) monthExpiredDays = 30L
                else if (purchaseState?.isYearly == true) monthExpiredDays = 365L

                // Example: a monthly purchase at 1,000,000,000,000 ms plus 30 × 86,400,000 =
                // 1,002,592,000,000 ms. A profile expiry of 1,003,000,000 s becomes
                // 1,003,000,000,000 ms, which is later, so the profile's date is shown.
                val googleTimeStamp = Math.max(monthExpiredDays * 24L * 3600L * 1000L + (purchaseState?.premiumPurchase?.purchaseTime?:0L), profileExperiedAt)
                val date = Date(googleTimeStamp)
                // Locale.US keeps the digits ASCII. SimpleDateFormat uses the device's default
                // time zone, so the shown day can differ across zones.
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                // The resource is a format string that takes the formatted date as its only
                // argument.
                findViewById<TextView>(R.id.premium_plan_expire_date).text = getString(R.string.profile_premium_final_date,formatter.format(date))
            }
            // Otherwise the expiry stored in the profile
            else {
                val premiumExpireAt = ProfileManager.getInstance(this@MyProfileActivity).mProfile?.premiumExpireAt
                if (premiumExpireAt != null){
                    // A stored zero means there is no expiry to show, so the date line is hidden.
                    if (premiumExpireAt == 0L) {
                        findViewById<TextView>(R.id.premium_plan_expire_date).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.premium_plan_expire_date).visibility = View.VISIBLE
                        // The profile stores seconds, while Date needs milliseconds.
                        val date = Date(premiumExpireAt * 1000L)
                        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        findViewById<TextView>(R.id.premium_plan_expire_date).text = getString(R.string.profile_premium_final_date,formatter.format(date))
                    }
                }
                // No expiry in the profile: use the free event's end date
                else {
                    // If no free event is active, the date view's visibility is left as the
                    // previous draw set it.
                    if (PrefSettings.isFreeEventActive()) {
                        findViewById<TextView>(R.id.premium_plan_expire_date).visibility = View.VISIBLE
                        // The stored end date is passed directly to Date, so it is taken to be in
                        // milliseconds.
                        val date = Date(PrefSettings.free_event_premium_end_date)
                        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        findViewById<TextView>(R.id.premium_plan_expire_date).text = getString(R.string.profile_premium_final_date,formatter.format(date))
                    }
                }
            }
        }
        else {
            // In the non-premium case, the date line, feedback row and manage row are all hidden,
            // and their listeners are cleared.
            findViewById<TextView>(R.id.premium_plan_expire_date).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.func_member_feedback).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.func_member_feedback).setOnClickListener(null)
            findViewById<ConstraintLayout>(R.id.func_premium_plan_manage).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.func_premium_plan_manage).setOnClickListener(null)

        }

        IabUtils.getIabPremiumMonthResult()
    }

    /**
     * Cancels a pending login flow. Anything cancel throws is swallowed so that destruction always
     * completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            loginJob?.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * A null view or an id without a case is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.header_login -> {
                showEditProfile()
            }
            R.id.func_login -> {
                showLogin()
            }
            R.id.func_premium_plan_manage -> {
                openPremiumPlanManage()
            }
            R.id.func_invite_friend -> shareInvite()
            R.id.func_premium_plan -> showPremiumPlan()
            R.id.func_downloaded_materials -> openDownloadedMaterials()
            R.id.func_subscription_details -> openSubscriptionDetails()
            R.id.func_member_feedback -> openMemberFeedback()
            R.id.func_logout -> confirmLogout()
            R.id.back_icon -> finish()
        }
    }

    /**
     * Reports the invite click, then opens the system share sheet with plain text: the
     * share_content format string filled with the app name, followed by a space and a fixed link.
     */
    private fun shareInvite() {
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_INVITE_FRIEND
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_INVITE_FRIEND
        )
            .reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_INVITE_FRIEND
        )
            .reportAsync()
        val shareIntent = Intent(Intent.ACTION_SEND)
        // The intent is started from baseContext, which is not an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val invite = getString(R.string.share_content)
        val toSend = getString(R.string.app_name)
        val content = String.format(invite, toSend)
        shareIntent.putExtra(Intent.EXTRA_TEXT, "$content https://media.example/common/redirect/app-track?app_invite")
        shareIntent.type = "text/plain"
        AsyncRunner.startActivity(baseContext, shareIntent)
    }

    /**
     * Premium users get the plan detail dialog. Other users get the purchase dialog, where only an
     * accepted purchase has an effect: it notifies HomeModelHolder. Errors and cancellations are
     * ignored.
     */
    private fun showPremiumPlan() {
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_PREMIUM_PLAN
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_PREMIUM_PLAN
        ).reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_PREMIUM_PLAN
        ).reportAsync()

        if (IabUtils.isPremiumUser()) {
            // Without a fragment manager there is nowhere to show the dialog, so the click does
            // nothing further.
            if (supportFragmentManager == null) {
                return
            }
            val premiumDialog = PremiumDetailDialog()
            premiumDialog.show(supportFragmentManager, "PremiumDetailDialog")
        } else {
            val callback = object : PremiumDialogHelper.PremiumCallback {
                override fun onAccept() {
                    HomeModelHolder.onPremiumPurchased()
                }

                override fun onError() {}

                override fun onCancel() {}
            }
            // The dialog receives fixed arguments and the activity's fragment manager to host it.
            PremiumDialogHelper.showPremiumDialog(
                66,
                99,
                "",
                callback,
                true,
                supportFragmentManager
            )
        }

    }

    private fun openDownloadedMaterials() {
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_DOWNLOADED_MATERIAL
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_DOWNLOADED_MATERIAL
        )
            .reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_DOWNLOADED_MATERIAL
        )
            .reportAsync()
        // Opens the store manager screen after reporting the click.
        StoreManagerActivity.start(this)
    }

    private fun openSubscriptionDetails() {
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_SUBSCRIPTION_DETAIL
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_SUBSCRIPTION_DETAIL
        ).reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_SUBSCRIPTION_DETAIL
        ).reportAsync()
        // Opens the subscription details screen after reporting the click.
        SubscriptionDetailsActivity.start(this)
    }

    private fun openMemberFeedback() {
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_MEMBER_FEEDBACK
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_MEMBER_FEEDBACK
        ).reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_MEMBER_FEEDBACK
        ).reportAsync()
        // Failures while building or starting the feedback intent are reported, and the tap then
        // does nothing else.
        try {
            val intent = SettingsPopupMenu.buildFeedbackIntent(true)
            startActivity(intent)
        } catch (e: Exception) {
            AppLogger.reportException(e)
        }
    }

    /**
     * Asks for confirmation first, so the analytics and the logout run only when the positive
     * button is pressed. A null listener on the negative button just dismisses the dialog.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setTitle(R.string.sns_confirm)
            .setMessage(R.string.cloud_setting_logout_prompt)
            .setPositiveButton(R.string.sns_logout,
                DialogInterface.OnClickListener { _, _ ->
                    GridPlusProfileAndroid(
                        if (SnsUtils.isLogin(this@MyProfileActivity)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
                        GridPlusProfileAndroid.GridProfileAct.CLICK_LOGOUT
                    ).reportAsync()
                    ProfileEvent(
                        if (SnsUtils.isLogin(this@MyProfileActivity)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
                        ProfileEvent.ProfileAct.CLICK_LOGOUT
                    ).reportAsync()
                    ProfileStats(
                        if (SnsUtils.isLogin(this@MyProfileActivity)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
                        ProfileStats.ProfileAction.CLICK_LOGOUT
                    )
                        .reportAsync()
                    // These are the same logout steps as the countChannel path: a server logout if
                    // a profile exists, then the local login state update.
                    val profileManager =
                        ProfileManager.getInstance(this@MyProfileActivity)
                    val profile = profileManager.mProfile
                    if (profile != null) {
                        SnsModel.logout(profile.token!!, profile.uid!!)
                    }
                    SnsUtils.setLogin(this@MyProfileActivity)
                    // Unlike the channel path, this redraw queries IabUtils for premium state
                    // instead of using the cached purchaseState.
                    updateView(isPremium = IabUtils.isPremiumUser())
                })
            .setNegativeButton(R.string.cloud_cancel, null)
            .create().show()
    }

    private fun openPremiumPlanManage() {
        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_PREMIUM_PLAN_MANAGE
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_PREMIUM_PLAN_MANAGE
        ).reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_PREMIUM_PLAN_MANAGE
        ).reportAsync()

        // Hands off to CloudInstaller to open the store's subscription management.
        CloudInstaller.openSubscriptionManagement(this)
    }

    /**
     * Picks the premium row title by testing, in order: not premium, the monthly result, the
     * yearly results, backend premium, an active free event, and otherwise the permanent plan. The
     * first match wins. Example: a premium user who matches no store or backend check while a free
     * event is active gets the event plan name.
     */
    private fun getPremiumPlanTitle(): String {
        // The empty initial value is always replaced by the if-chain below.
        var title = ""
        title = if (!IabUtils.isPremiumUser()) {
            "" + resources.getString(R.string.setting_premium_plan_join_premiumplan_title)
        } else if (IabUtils.getIabPremiumMonthResult() == 4097) {
            String.format(
                resources.getString(R.string.setting_premium_plan_premium_plan),
                resources.getString(R.string.setting_premium_plan_monthly)
            )
        } else if (IabUtils.getIabPremiumYearResult() == 4097 || IabUtils.getIabYearResult() == 1) {
            String.format(
                resources.getString(R.string.setting_premium_plan_premium_plan),
                resources.getString(R.string.setting_premium_plan_yearly)
            )
        } else if (IabUtils.isPremiumUserFromBackend()) {
            String.format(
                resources.getString(R.string.setting_premium_plan_premium_plan),
                resources.getString(R.string.subscription_premiumplan_title)
            )
        } else {
            if (PrefSettings.isFreeEventActive()) {
                String.format(
                    resources.getString(R.string.setting_premium_plan_premium_plan),
                    resources.getString(R.string.event_free_plan_name)
                )
            } else {
                String.format(
                    resources.getString(R.string.setting_premium_plan_premium_plan),
                    resources.getString(R.string.setting_premium_plan_permanent)
                )
            }
        }
        return title
    }

    /**
     * Shows the edit-profile dialog, then reports the avatar click. Redrawing on dismissal makes
     * an edited name or avatar appear without reopening the page.
     */
    private fun showEditProfile() {
        val fragment = EditProfileDialogFragment()
        fragment.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                updateView(IabUtils.isPremiumUser())
            }
        })
        // The class's simple name is used as the fragment tag.
        FragmentUtils.showDialogFragment(
            supportFragmentManager, fragment,
            EditProfileDialogFragment::class.java.simpleName
        )

        GridPlusProfileAndroid(
            if (SnsUtils.isLogin(this)) GridPlusProfileAndroid.GridLoginStatus.LOGIN else GridPlusProfileAndroid.GridLoginStatus.NOT_LOGIN,
            GridPlusProfileAndroid.GridProfileAct.CLICK_AVATAR
        ).reportAsync()
        ProfileEvent(
            if (SnsUtils.isLogin(this)) ProfileEvent.LoginStatus.LOGIN else ProfileEvent.LoginStatus.NOT_LOGIN,
            ProfileEvent.ProfileAct.CLICK_AVATAR
        ).reportAsync()
        ProfileStats(
            if (SnsUtils.isLogin(this)) ProfileStats.ProfileStatus.LOGIN else ProfileStats.ProfileStatus.NOT_LOGIN,
            ProfileStats.ProfileAction.CLICK_AVATAR
        ).reportAsync()
    }

    /**
     * Installed under the CoroutineExceptionHandler key, so it is the exception handler in the
     * login coroutine's context. It logs each exception it receives and reports it as a new
     * Throwable built from the message, so the report does not carry the original stack trace.
     */
    private class LoginErrorHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.e("MyProfile login exception $exception")
            AppLogger.reportException(Throwable("MyProfile login exception $exception"))
        }
    }
}
