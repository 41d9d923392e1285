/*
 * Deletes the user's account only after the user logs in again through a SingleLoginFragment.
 * Login outcomes arrive as local broadcasts to the receiver. An SDK login comes back through
 * onActivityResult, which hands off to LoginHandler with this activity as the progress listener. A
 * successful login calls requestDeleteAccount, which clears the profile, shows the deleted view
 * and sets accountDeleted, so back and OK then open MainPage in a cleared task. The loading
 * overlay's visibility doubles as a busy flag that makes button clicks ignored.
 */
package com.bravonex.app.sns.deleteaccount.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.sns.login.LoginHandler
import com.bravonex.app.sns.login.SingleLoginFragment
import com.bravonex.app.sns.models.SnsModel
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.view.TypefacedButton
import com.bravonex.cloudlib.sns.SnsUtils
import com.bravonex.cloudlib.sns.data.ProfileManager

import kotlinx.coroutines.launch

class DeleteAccountActivity : ParentActivity(), LoginHandler.LoginProgressListener {

  private var loginFragment: SingleLoginFragment? = null
  /**
   * Set only after a successful delete; from then on, back restarts MainPage instead of returning
   * to the previous screen.
   */
  private var accountDeleted = false

  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val action: String? = intent.action
      // Broadcasts that arrive while the activity is finishing are dropped, so no dialog or
      // fragment transaction runs on a closing screen.
      if (isFinishing) {
        return
      }
      when (action) {
        "action_login_success" -> requestDeleteAccount()
        "action_login_failed" -> {
          Logger.log("Login failed")
          val fromPage = intent.getStringExtra("extra_string_from_page")
          // A failure from the EmailLogin page is left to that page; any other source, including a
          // missing extra, shows error code 1 and removes the fragment.
          if (TextUtils.isEmpty(fromPage) || fromPage != "EmailLogin") {
            showErrorDialog(1)
            detachLoginFragment()
          }
        }
        "action_login_cancel" -> {
          Logger.log("Login cancel")
          detachLoginFragment()
        }
        "action_login_finish" -> {
          detachLoginFragment()
          Logger.log("Login finish")
        }
      }
      // Runs for every action except a failed login, which removes the fragment above only when
      // an error is shown.
      if (action != "action_login_failed") detachLoginFragment()

      // detachLoginFragment does not clear loginFragment, so this still reaches the same instance
      // whenever one was added.
      loginFragment?.showProgress()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_delete_user_account)
    setupButtons()
    registerReceiver()
  }

  private fun setupButtons() {
    findViewById<TypefacedButton>(R.id.positive_btn).setOnClickListener {
      // isNetworkConnected returns FragmentUtils.shouldIgnoreClick, so true means the click is
      // skipped, not that the network is up.
      if (isNetworkConnected()) {
        return@setOnClickListener
      }

      // A visible loading overlay means a request is running, so the click is ignored.
      if (isLoadingView()) {
        return@setOnClickListener
      }

      addLoginFragment()
    }

    findViewById<TypefacedButton>(R.id.negative_btn).setOnClickListener {
      if (isLoadingView()) {
        return@setOnClickListener
      }

      // Unregistering before finish stops login broadcasts from reaching a closing screen;
      // onDestroy calls this again.
      unregisterReceiverSafely()
      finish()
    }

    findViewById<TypefacedButton>(R.id.btn_ok).setOnClickListener {
      if (isLoadingView()) {
        return@setOnClickListener
      }

      unregisterReceiverSafely()
      navigateToMainPage()
    }

    // The overlay starts hidden so the busy checks above let the first click through.
    findViewById<RelativeLayout>(R.id.account_manage_loading).visibility = View.GONE
  }

  private fun navigateToMainPage() {
    Intent().run {
      setClass(this@DeleteAccountActivity, MainPage::class.java)
      // Clearing the task drops every activity in it, so back from MainPage cannot return here.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
      startActivity(this)
    }
    finish()
  }

  private fun isLoadingView(): Boolean {
    return findViewById<RelativeLayout>(R.id.account_manage_loading).visibility == View.VISIBLE
  }

  private fun isNetworkConnected(): Boolean {
    return FragmentUtils.shouldIgnoreClick(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterReceiverSafely()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // ParentActivity would run the SDK login for 13273 a second time.
    if (requestCode != 13273) super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      13273 -> {
        // At login level 1 the guest login is reset before the result is checked, whether or not
        // the login succeeded.
        if (SnsUtils.getLoginLevel() == 1) {
          SnsUtils.resetGuestLogin(this)
        }

        // Any result other than RESULT_OK, including a cancel, shows error code 1 and removes the
        // fragment.
        if (resultCode != Activity.RESULT_OK) {
          detachLoginFragment()
          showErrorDialog(1)
          return
        }

        val fromPage = data!!.getStringExtra("page_name")
        // A missing serial id becomes 0.
        val loginEventSerialId = data.getLongExtra("login_event_serial_id", 0)
        val signData = data.getBundleExtra("signData")

        // The handler reports progress through onVerified and onVerifying below.
        LoginHandler(hashCode(), loginEventSerialId)
            .setProgressListener(this)
            .loginWithSdk(fromPage, this, signData)

        loginFragment?.showLoadingAnimation()
      }
    }
  }

  private fun registerReceiver() {
    val filter = IntentFilter()
    filter.addAction("action_login_success")
    filter.addAction("action_login_failed")
    filter.addAction("action_login_cancel")
    // No branch in the receiver handles this action, so it reaches only the shared detach and
    // showProgress steps.
    filter.addAction("action_jump_to_chat")
    filter.addAction("action_login_finish")
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
  }

  private fun unregisterReceiverSafely() {
    // This can run more than once, from the buttons and from onDestroy; any exception is
    // swallowed.
    try {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    } catch (e: Exception) {
      // do nothing
    }
  }

  private fun addLoginFragment() {
    val fragmentLayout = findViewById<FrameLayout>(R.id.fragment_frame_layout)
    fragmentLayout.visibility = View.VISIBLE
    // Each call makes a new fragment, and replace swaps out any earlier one in the frame;
    // loginFragment tracks the latest.
    loginFragment = SingleLoginFragment.newInstance("delete_account_login_again_page")
    supportFragmentManager.beginTransaction().run {
      replace(R.id.fragment_frame_layout, loginFragment!!, "SINGLE_LOGIN").commit()
    }
  }

  private fun detachLoginFragment() {
    try {
      if (loginFragment != null) {
        val ft = supportFragmentManager.beginTransaction()
        // Broadcasts and results can arrive after state is saved, when a plain commit would throw.
        ft.remove(loginFragment!!).commitAllowingStateLoss()
      }
    } catch (e: Exception) {
      // do nothing
    }
  }

  private fun requestDeleteAccount() {
    showLoadingView()
    // The overlay stays visible, blocking the buttons, until the request returns and
    // hideLoadingView runs.
    launch {
      var isDeleteSuccess = SnsModel.deleteUserProfile(this@DeleteAccountActivity)
      if (isDeleteSuccess) {
        // The profile and login info are cleared before the deleted view shows, and accountDeleted
        // is set last.
        clearProfile()
        showDeletedView()
        accountDeleted = true
      } else {
        // A failed delete shows error code 3; the dialog's button then finishes the activity.
        showErrorDialog(3)
      }

      hideLoadingView()
      detachLoginFragment()
    }
  }

  /**
   * make 'delete_account_default_view' be GONE while "delete_account_deleted_view" be VISIBLE.
   */
  private fun showDeletedView() {
    findViewById<LinearLayout>(R.id.delete_account_deleted_view).run {
      visibility = View.VISIBLE
    }
    findViewById<LinearLayout>(R.id.delete_account_default_view).run {
      visibility = View.GONE
    }
  }

  private fun clearProfile() {
    val profile = ProfileManager.getInstance(this).getProfile()
    profile?.run {
      // The token and uid must be non-null here, and the uid must parse as a Long.
      SnsModel.logout(token!!, uid!!.toLong())
    }
    SnsUtils.clearLoginInfo(this)
  }

  private fun showLoadingView() {
    findViewById<RelativeLayout>(R.id.account_manage_loading).visibility = View.VISIBLE
  }

  private fun hideLoadingView() {
    findViewById<RelativeLayout>(R.id.account_manage_loading).visibility = View.GONE
  }

  private fun showErrorDialog(errorCode: Int) {
    // For example, errorCode 3 appends a line break followed by "code: 3" to the server error
    // text.
    val message = getString(R.string.lips_dialog_server_error) + "\ncode: $errorCode"
    val dialog = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(
            getString(R.string.cloud_yes),
            object : DialogInterface.OnClickListener {
              override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
              }
            })
        .create()
    dialog.show()
  }

  //
  // LoginHandler.LoginProgressListener

  override fun onVerified() {
    // LoginHandler's callbacks toggle the loading overlay, which also gates the buttons:
    // onVerified shows it and onVerifying hides it.
    showLoadingView()
  }

  override fun onVerifying() {
    hideLoadingView()
  }


  override fun onBackPressed() {
    // After a deletion, back opens a fresh MainPage task instead of the previous screen.
    if (accountDeleted) {
      navigateToMainPage()
    } else {
      super.onBackPressed()
    }
  }
}
