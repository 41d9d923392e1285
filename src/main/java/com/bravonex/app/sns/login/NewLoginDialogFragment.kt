/*
 * Builds a login dialog that offers Facebook, Google and email sign-up, with decorative avatars
 * and text adjusted by dialogScene. show throttles requests through a timestamp shared on
 * LoginDialogFragmentBase, fills the scene, source, account name, target and callback fields, and
 * then displays the fragment. onCreateView inflates the layout, bindViews looks up the views and
 * wires clickListener, and the scene switch then calls helpers that depend on those bound views.
 * Taps route to openEmailLogin, loginWithProvider or cancelLogin from the base class, and the back
 * key and taps outside the content cancel with different codes.
 */
package com.bravonex.app.sns.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bravonex.app.R
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.common.TheApplication
import com.bravonex.baselib.sns.callback.LoginCallback
import com.bravonex.baselib.view.CircleImageView
import com.bravonex.cloudlib.CloudLibManager
import com.bravonex.cloudlib.sns.login.LoginProvider

class NewLoginDialogFragment : LoginDialogFragmentBase() {

    private var dialogLayout: View? = null
    private var dialogContent: View? = null
    private var oldLoginUi: View? = null
    private var facebookBtn: View? = null
    private var signUpEmailBtn: View? = null
    private var signUpOtherwayBtn: View? = null
    private var closeBtn: View? = null

    private var avatarTop: CircleImageView? = null
    private var avatarSecond: CircleImageView? = null
    private var avatarThird: CircleImageView? = null
    private var avatarFourth: CircleImageView? = null
    private var avatarFifth: CircleImageView? = null
    private var commentLikeIcon: ImageView? = null
    private var descriptionText: TextView? = null

    /**
     * One listener serves every button, and ids it does not list are ignored.
     */
    private val clickListener = object : View.OnClickListener{
        override fun onClick(v: View) {
            when (v.id) {
                R.id.sign_up_email -> openEmailLogin()
                // Swaps the other-way button for the email button. The other-way button fades out
                // over 300 ms while the email button fades in from 300 ms to 500 ms, and when the
                // fade-out ends the visibilities are switched, so the email button becomes visible
                // only at that point.
                R.id.sign_up_otherway -> {
                    val showAnimation = AlphaAnimation(0f, 1f).apply {
                        startOffset = 300
                        duration = 200
                    }
                    val hideAnimation = AlphaAnimation(1f, 0f).apply {
                        duration = 300
                        setAnimationListener(object : Animation.AnimationListener{
                            override fun onAnimationRepeat(animation: Animation) {  }

                            override fun onAnimationEnd(animation: Animation) {
                                signUpOtherwayBtn!!.visibility = View.GONE
                                signUpEmailBtn!!.visibility = View.VISIBLE
                            }

                            override fun onAnimationStart(animation: Animation) {  }
                        })
                    }
                    signUpOtherwayBtn!!.startAnimation(hideAnimation)
                    signUpEmailBtn!!.startAnimation(showAnimation)
                }
                // The close button, taps outside the content and the back key all end in
                // cancelLogin; the first two pass 100 and back passes 101.
                R.id.close_btn -> cancelLogin(100)
                R.id.explore_login_btn_fb -> loginWithProvider(LoginProvider.Facebook)
                R.id.explore_login_btn_g -> loginWithProvider(LoginProvider.Google)
                R.id.explore_login_btn_ig -> loginWithProvider(LoginProvider.Instagram)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloudlib_fragment_new_login, container).apply {
            bindViews(this)

            // Scenes 0 and 5 to 8 hide the avatars and show the like icon, 15 shows the promo
            // text, and 16 and every other value hide the like icon. The helpers use !!, so they
            // must run after bindViews.
            when (dialogScene) {
                0 -> showPopupLayout()
                15 -> showPromoCodeLogin()
                16 -> hideCommentIcon()
                5, 6, 7, 8 -> {
                    showPopupLayout()
                }
                3, 12, 9 -> {
                    hideCommentLike()
                }
                else -> {
                    hideCommentLike()
                }
            }

            // Runs for every back key event, down and up alike, and consumes it.
            dialog!!.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    cancelLogin(101)
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
    }

    private fun bindViews(view: View) {
        dialogLayout = view.findViewById(R.id.login_dialog_layout)
        dialogLayout!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                cancelLogin(100)
            }
        })
        dialogContent = view.findViewById(R.id.login_dialog_content)
        // Consume clicks on the content so they do not reach the outer layout
        dialogContent!!.setOnClickListener { }

        oldLoginUi = view.findViewById(R.id.old_login_ui)
        oldLoginUi?.apply {
            visibility = View.VISIBLE
            facebookBtn = findViewById(R.id.explore_login_btn_fb)
            facebookBtn?.setOnClickListener(clickListener)
            signUpEmailBtn = findViewById(R.id.sign_up_email)
            signUpEmailBtn?.setOnClickListener(clickListener)
            // The email button starts hidden and appears only through the fade swap in
            // clickListener.
            signUpEmailBtn?.visibility = View.GONE
            signUpOtherwayBtn = findViewById(R.id.sign_up_otherway)
            signUpOtherwayBtn?.setOnClickListener(clickListener)

            // The Instagram button is wired to the listener but always hidden.
            findViewById<View>(R.id.explore_login_btn_ig).setOnClickListener(clickListener)
            findViewById<View>(R.id.explore_login_btn_ig).visibility = View.GONE
            val googleBtn: View = findViewById(R.id.explore_login_btn_g)

            val cloudEditConfig = CloudLibManager.getInstance().cloudEditConfig()
            // Google sign-in is offered only when a cloud edit config exists and reports Play
            // services as available; otherwise the button is hidden and never gets a listener.
            val enableGoogleLogin = cloudEditConfig != null && cloudEditConfig.isGooglePlayServiceAvailable(TheApplication.getApplication())
            if (enableGoogleLogin) {
                googleBtn.setOnClickListener(clickListener)
            } else {
                googleBtn.visibility = View.GONE
            }

            val dpi = resources.displayMetrics.densityDpi
        }

        avatarTop = view.findViewById(R.id.login_avatar_top)
        avatarSecond = view.findViewById(R.id.login_avatar_second)
        avatarThird = view.findViewById(R.id.login_avatar_third)
        avatarFourth = view.findViewById(R.id.login_avatar_fourth)
        avatarFifth = view.findViewById(R.id.login_avatar_fifth)
        commentLikeIcon = view.findViewById(R.id.intro_comment_like)
        descriptionText = view.findViewById(R.id.login_text_description)
        closeBtn = view.findViewById(R.id.close_btn)
        closeBtn?.setOnClickListener(clickListener)
    }

    private fun hideCommentLike() {
        commentLikeIcon?.visibility = View.GONE
    }

    private fun showPopupLayout() {
        avatarTop!!.visibility = View.GONE
        avatarSecond!!.visibility = View.GONE
        avatarThird!!.visibility = View.GONE
        avatarFourth!!.visibility = View.GONE
        avatarFifth!!.visibility = View.GONE

        commentLikeIcon!!.visibility = View.VISIBLE
        // Hides all five avatars and sets the description to the login_popup_string resource,
        // formatted with a fixed name.
        descriptionText!!.text = String.format(TheApplication.getAppContext().resources.getString(R.string.login_popup_string), "Fotoria")
    }

    private fun showPromoCodeLogin() {
        avatarTop!!.visibility = View.GONE
        avatarSecond!!.visibility = View.GONE
        avatarThird!!.visibility = View.GONE
        avatarFourth!!.visibility = View.GONE
        avatarFifth!!.visibility = View.GONE
        commentLikeIcon!!.visibility = View.GONE
        // Hides the avatars and the like icon; the promo text gets a trailing newline.
        descriptionText!!.text = TheApplication.getAppContext().resources.getString(R.string.promocode_login) + "\n"
    }

    private fun hideCommentIcon() {
        commentLikeIcon?.visibility = View.GONE
    }

    companion object {
        fun show(
            ac: FragmentActivity,
            callBack: LoginCallback,
            pageName: String,
            targetId: Long,
            fromSource: Int,
            dialogScene: Int
        ): Boolean {
            // sharedRequestId holds the time of the last accepted call rather than an id. After an
            // accepted call at 1000 ms, a call at 1300 ms returns false and leaves the stamp
            // unchanged, and a call at 1600 ms is accepted.
            val currentTime = System.currentTimeMillis()
            // Ignore repeated requests within 500 ms
            if (currentTime - LoginDialogFragmentBase.sharedRequestId < 500) {
                return false
            }
            LoginDialogFragmentBase.sharedRequestId = currentTime
            val fragment = NewLoginDialogFragment()
            fragment.fromSource = fromSource
            // dialogScene has to be set before the dialog is shown, because onCreateView reads it
            // to choose the layout variant.
            fragment.dialogScene = dialogScene
            fragment.accountName = pageName
            fragment.loginCallback = callBack
            fragment.targetId = targetId
            FragmentUtils.showDialog(
                ac.supportFragmentManager,
                fragment,
                NewLoginDialogFragment::class.java.getSimpleName()
            )
            // Returning true tells the caller that the dialog was requested, and false means the
            // call was throttled.
            return true
        }
    }
}
