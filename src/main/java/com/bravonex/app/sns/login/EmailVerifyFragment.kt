/*
 * Shows a dialog that asks the user to activate an email account, lets them resend the activation
 * mail or retry login with the stored email and password, and closes itself once login succeeds.
 * Email, password and an analytics source arrive in the arguments bundle built by show, while the
 * callback is set directly on the instance. Login results come back as local broadcasts caught by
 * loginReceiver, which is registered in onCreate and removed in onDestroy, so it outlives the
 * view. isLoading, toggled by showProgress and hideProgress, decides whether the back key may
 * close the dialog.
 */
package com.bravonex.app.sns.login

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bravonex.app.R
import com.bravonex.app.sns.SnsAccountApi
import com.bravonex.app.sns.SnsException
import com.bravonex.app.sns.SnsRequestCallback
import com.bravonex.baselib.analytics.event.LoginEvent
import com.bravonex.baselib.analytics.grid.FirebaseScreenEvent
import com.bravonex.baselib.analytics.vido.LoginStats
import com.bravonex.baselib.event.EventBus as AppEventBus
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.common.ToastUtils
import com.bravonex.baselib.util.DialogUtils
import com.bravonex.baselib.sns.callback.LoginCallback
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Implements LoginProgressListener so the LoginHandler started by loginWithEmail can toggle the
 * spinner through onVerified and onVerifying.
 */
class EmailVerifyFragment : DialogFragment(), View.OnClickListener, LoginHandler.LoginProgressListener {

    /**
     * Set only by show and never stored in the arguments, so a fragment recreated by the system
     * has a null callBack and every callBack?. call is then skipped.
     */
    private var callBack: LoginCallback? = null
    private var email = ""
    private var password = ""
    private var enterFrom = 0

    /**
     * Pending delayed dismiss from scheduleDismiss; it is disposed in onDismiss so the timer
     * cannot fire after the dialog is gone.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null

    /**
     * True while a request runs; it stops the back key from closing the dialog.
     */
    private var isLoading = false

    /**
     * These views are looked up on every access; requireView throws before onCreateView returns or
     * after the view is destroyed, whereas progress uses view?. and yields null in those cases.
     */
    private val verificationContentTV: TextView get() = requireView().findViewById(R.id.verificationContentTV)
    private val emailBack: View get() = requireView().findViewById(R.id.emailBack)
    private val activateBtn: View get() = requireView().findViewById(R.id.activateBtn)
    private val resendBtn: View get() = requireView().findViewById(R.id.resendBtn)
    private val progress: View? get() = view?.findViewById(R.id.progress)

    private val loginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only broadcasts whose requestCode extra equals this fragment's hashCode are handled,
            // the same value loginWithEmail passes to LoginHandler, so results meant for other
            // screens are ignored; a missing extra reads as 0.
            if (intent.getIntExtra("requestCode", 0) != this@EmailVerifyFragment.hashCode()) return
            hideProgress()
            val action = intent.action
            if (action != null) {
                when (action) {
                    "action_login_success" -> {
                        // Marks the intent as a registration result before it is forwarded on the
                        // event bus.
                        intent.putExtra("extra_login_is_register", true)
                        //直接发送通知
                        AppEventBus.getDefault().post(LoginSuccessEvent(intent))
                        callBack?.onLogin()
                        // Closes through the delayed path, which also calls callBack onClose right
                        // after onLogin.
                        scheduleDismiss()
                    }
                    "action_login_failed" -> {
                        // Reads -1 when the extra is absent; showLoginError only reacts to 1015.
                        val errorCode = intent.getIntExtra("error_code", -1)
                        showLoginError(errorCode)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            email = it.getString("key_user_email", "")
            // enterFrom falls back to 3 when the bundle lacks the key, and it is only passed on to
            // FirebaseScreenEvent.
            enterFrom = it.getInt("key_infoc_enter_from", 3)
            password = it.getString("key_user_password", "")
        }
        registerReceiver()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        disposable?.takeUnless { it.isDisposed }?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle has to run before super.onCreateDialog, because the base class reads the style
        // when it builds the dialog.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_login_success")
        intentFilter.addAction("action_login_failed")
        // The receiver is registered on the application context, so it stays valid regardless of
        // the hosting activity until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(TheApplication.getApplication()).registerReceiver(loginReceiver, intentFilter)
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(TheApplication.getApplication()).unregisterReceiver(loginReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_email_verification, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {

        // The email is inserted into an HTML string resource; API 24 and later take the flags
        // overload, and older versions only offer the one-argument form.
        val content = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(context?.getString(R.string.verification_page_content, email), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(context?.getString(R.string.verification_page_content, email))
        }
        verificationContentTV.text = content
        emailBack.setOnClickListener(this)
        activateBtn.setOnClickListener(this)
        resendBtn.setOnClickListener(this)

        // The dialog exists by this point because DialogFragment builds it before creating the
        // view.
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Back is consumed on both key down and key up, but only key up schedules the
                // dismiss, so one press dismisses once; while loading, returning false hands the
                // key to the dialog's default handling.
                return if (keyCode == KeyEvent.KEYCODE_BACK && !isLoading) {
                    if (event?.action == KeyEvent.ACTION_UP) scheduleDismiss()
                    true
                } else false
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emailBack -> {
                dismiss()
            }
            R.id.activateBtn -> {
                // When DialogUtils.isFastClick reports a repeated tap, a toast is shown instead of
                // a second request.
                if (DialogUtils.isFastClick()) {
                    DialogUtils.showActiveToast(activity)
                    return
                }
                loginWithEmail()
            }
            R.id.resendBtn -> {
                if (DialogUtils.isFastClick()) {
                    DialogUtils.showActiveToast(activity)
                    return
                }
                resendVerifyCode()
            }
        }
    }

    // 重发验证邮件
    private fun resendVerifyCode() {
        // The resend tap is reported to three analytics reporters before the request starts.
        FirebaseScreenEvent.reportEmailAccountRegisterClick(9, enterFrom, 3)
        LoginEvent(LoginEvent.LoginAction.RE_SEND_VERIFY_CODE, LoginEvent.LoginSource.MY_PROFILE,
                LoginEvent.LoginType.MAIL, LoginEvent.RegisterState.DONT_CARE).reportAsync()
        LoginStats(LoginStats.LoginAction.RE_SEND_VERIFY_CODE, LoginStats.LoginSource.MY_PROFILE,
                LoginStats.LoginType.MAIL, LoginStats.RegisterType.DONT_CARE).reportAsync()

        showProgress()

        // Both outcomes call hideProgress, so the spinner and isLoading are reset whether the
        // request succeeds or fails.
        val callback = object : SnsRequestCallback<JSONObject>(){
            override fun onSuccess(result: JSONObject) {
                super.onSuccess(result)
                hideProgress()
                // Confirms the resend with the page's "activation email sent" text.
                ToastUtils.show(TheApplication.getApplication(), Html.fromHtml(TheApplication.getApplication().getString(R.string.verification_page_content, email)))
            }

            override fun onFailure(errCode: Int, e: Exception) {
                super.onFailure(errCode, e)
                hideProgress()
                // 1016: verification mail requested too often
                if (e is SnsException && e.getErrorCode() == 1016) {
                    ToastUtils.show(TheApplication.getApplication(), R.string.verification_page_resend_later_toast)
                } else {
                    ToastUtils.show(TheApplication.getApplication(), R.string.sns_error_reset_failed)
                }
            }
        }

        SnsAccountApi.resendVerifyEmail(email, password, callback).execute(this)
    }

    private fun loginWithEmail() {
        FirebaseScreenEvent.reportEmailAccountRegisterClick(11, enterFrom, 3)
        showProgress()
        // hashCode() ties the later broadcast back to this fragment, as checked in loginReceiver.
        val handler = LoginHandler(hashCode(), 0)
                .setProgressListener(this)

        handler.loginWithEmail("EmailLogin", activity, email, password)
    }

    private fun showLoginError(errorCode: Int) {
        // A null progress means the view is gone, since the receiver can fire after the view is
        // destroyed; in that case nothing is shown.
        if (progress == null) {
            return
        }

        progress?.visibility = View.GONE

        // 1015: the account has not been activated yet
        when (errorCode) {
            // Any other error code only hides the spinner; showIfAlive holds the activity through
            // a weak reference.
            1015 -> ToastUtils.showIfAlive(WeakReference<Context>(activity), getString(R.string.verification_page_activate_btn_toast))
        }
    }

    private fun scheduleDismiss() {
        // onClose fires at once, and the dismiss follows 500 ms later on the main thread; any
        // error from the timer is dropped by ErrorIgnorer.
        this.callBack?.onClose()
        disposable = io.reactivex.Completable.complete()
            .delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(io.reactivex.functions.Action {
                dismiss()
            }, ErrorIgnorer)
    }

    private fun showProgress() {
        isLoading = true
        progress?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        isLoading = false
        progress?.visibility = View.GONE
    }

    companion object {

        fun show(
            ac: FragmentManager, email: String, password: String,
            enterFrom: Int, callBack: LoginCallback?
        ) {
            val loginVerifyFragment = EmailVerifyFragment()

            val bundle = Bundle()
            bundle.putString("key_user_email", email)
            bundle.putString("key_user_password", password)
            bundle.putInt("key_infoc_enter_from", enterFrom)

            loginVerifyFragment.callBack = callBack
            loginVerifyFragment.arguments = bundle
            // The class's simple name serves as the fragment tag.
            FragmentUtils.showDialog(ac, loginVerifyFragment, EmailVerifyFragment::class.java.simpleName)
        }
    }

    /**
     * onVerified shows the spinner and sets isLoading, and onVerifying hides it and clears
     * isLoading.
     */
    override fun onVerified() {
        showProgress()
    }

    override fun onVerifying() {
        hideProgress()
    }
}
