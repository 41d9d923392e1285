/*
 * Runs the account-data download flow. A download tap checks the network, the loading overlay and
 * storage permission, then shows a single-login fragment. The login result comes back through
 * onActivityResult for request 13273 or through local login broadcasts. A success broadcast starts
 * a coroutine that asks SnsModel for the profile file and swaps the checking panel for the ready
 * panel showing the saved path. The loading overlay's visibility is the shared busy flag read by
 * isLoading. Each error dialog carries code 1, 2 or 3, and its only button finishes the activity.
 */
package com.bravonex.app.sns.downloadaccount.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bravonex.app.R
import com.bravonex.app.release.ParentActivity
import com.bravonex.app.sns.login.LoginHandler
import com.bravonex.app.sns.login.SingleLoginFragment
import com.bravonex.app.sns.models.SnsModel
import com.bravonex.baselib.common.FragmentUtils
import com.bravonex.baselib.permission.PermissionChecker
import com.bravonex.baselib.permission.StoragePermissionActivity
import com.bravonex.baselib.view.TypefacedButton
import com.bravonex.baselib.view.TypefacedTextView
import com.bravonex.cloudlib.sns.SnsUtils
import kotlinx.coroutines.launch

class DownloadAccountDataActivity :
    ParentActivity(),
    LoginHandler.LoginProgressListener {
    /**
     * Passed to showErrorDialog so that dismissing any error dialog closes the activity.
     */
    private val finishRunnable = Runnable { finishActivity() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_user_data)
        initViews()
        registerLoginReceiver()
    }

    /**
     * Set by showLoginFragment and never cleared, so it stays non-null after removeLoginFragment
     * and later broadcasts still pass the receiver's null check.
     */
    private var loginFragment: SingleLoginFragment? = null

    // Sets up the description text and the button click handlers.
    private fun initViews() {
        val description = findViewById<TypefacedTextView>(R.id.description)
        description.text =
            getString(R.string.edit_account_downloaddec, getString(R.string.application_name))
        // Start state: overlay hidden so buttons respond, and the checking panel shown until
        // showDownloadReady replaces it with the ready panel.
        findViewById<RelativeLayout>(R.id.account_manage_loading).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.data_download_checking).visibility = View.VISIBLE

        findViewById<TypefacedButton>(R.id.btn_download).setOnClickListener {
            if (!isNetworkConnected()) return@setOnClickListener
            if (isLoading()) return@setOnClickListener
            if (!PermissionChecker.hasPermission(this)) {
                // Request code 20560 is matched in onActivityResult, where only result code 10
                // goes on to open the login fragment.
                StoragePermissionActivity.start(this, 20560,
                    Bundle()
                )
                return@setOnClickListener
            }
            showLoginFragment()
        }
        findViewById<TypefacedButton>(R.id.btn_cancel).setOnClickListener {
            if (isLoading()) return@setOnClickListener
            // Unregistering here and in onBackPressed and onDestroy is harmless because
            // receiverRegistered makes each later call return early.
            unregisterLoginReceiver()
            finish()
        }
        findViewById<TypefacedButton>(R.id.btn_ok).setOnClickListener {
            if (isLoading()) return@setOnClickListener
            unregisterLoginReceiver()
            finish()
        }
    }

    /**
     * The overlay doubles as the busy flag, so while it is visible all three buttons ignore taps.
     */
    private fun isLoading() =
        findViewById<RelativeLayout>(R.id.account_manage_loading).visibility == View.VISIBLE

    private fun isNetworkConnected(): Boolean {
        return FragmentUtils.isNetworkConnected(this)
    }

    /**
     * showLoading makes isLoading true, which blocks the buttons until hideLoading runs.
     */
    override fun onVerified() {
        showLoading()
    }

    override fun onVerifying() {
        hideLoading()
    }

    private fun showLoading() {
        findViewById<RelativeLayout>(R.id.account_manage_loading).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<RelativeLayout>(R.id.account_manage_loading).visibility = View.GONE
    }

    private fun finishActivity() {
        finish()
    }

    /**
     * The dialog cannot be cancelled, so the positive button is the only way out, and it runs the
     * given runnable; for code 3 the message ends with "\ncode: 3".
     */
    private fun showErrorDialog(errCode: Int, runnable: Runnable) {
        val title =
            getString(R.string.lips_dialog_server_error) + "\ncode: " + errCode
        AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setMessage(title)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.cloud_yes)) { dialog, which -> runnable.run() }
            .create().show()
    }

    private fun showLoginFragment() {
        val frameLayout =
            findViewById<FrameLayout>(R.id.fragment_frame_layout)
        frameLayout.visibility = View.VISIBLE
        val fragment =
            SingleLoginFragment.newInstance("download_account_login_again_page")
        loginFragment = fragment
        // replace swaps out any fragment already in the container, so a repeated tap leaves one
        // login fragment rather than stacking them.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_frame_layout, fragment, "SINGLE_LOGIN").commit()
    }

    private fun removeLoginFragment() {
        try {
            if (loginFragment != null) {
                if (!loginFragment!!.isFragmentUnusable) {
                    // commitAllowingStateLoss lets removal run from a broadcast or coroutine after
                    // the activity state may already be saved; any exception is swallowed.
                    supportFragmentManager.beginTransaction()
                        .remove(loginFragment!!).commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun requestDownloadData() {
        // Runs as a coroutine on the activity as its scope; the fragment is removed and the
        // overlay hidden on both the success and the error path.
        launch {
            // The file name is the application name followed by "_profile.txt".
            val filename = getString(R.string.application_name) + "_profile.txt"
            val path = SnsModel.downloadProfile(this@DownloadAccountDataActivity, filename)
            if (!path.isNullOrEmpty()) {
                showDownloadReady(path)
            } else {
                showErrorDialog(3, finishRunnable)
            }
            removeLoginFragment()
            hideLoading()
        }
    }

    private fun showDownloadReady(savePath: String) {
        val desc = findViewById<TypefacedTextView>(R.id.downloaded_description)
        desc.text = getString(R.string.download_notice_page_content, savePath)
        findViewById<RelativeLayout>(R.id.data_download_checking).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.data_download_ready).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        unregisterLoginReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // ParentActivity would run the SDK login for 13273 a second time.
        if (requestCode != 13273) super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 13273) {
            // A login state of 1 is reset before resultCode is checked, so the reset happens on
            // both outcomes.
            if (SnsUtils.getLoginState() == 1) {
                SnsUtils.resetLoginState(this)
            }
            if (resultCode != Activity.RESULT_OK) {
                removeLoginFragment()
                showErrorDialog(1, finishRunnable)
                return
            }
            val pageName = data!!.getStringExtra("page_name")
            // Defaults to 0 when the extra is missing.
            val loginEventSerialID = data.getLongExtra("login_event_serial_id", 0)
            val signData = data.getBundleExtra("signData")
            LoginHandler(hashCode(), loginEventSerialID)
                .setProgressListener(this).loginWithSdk(pageName, this, signData)
            // The loading animation starts only after the SDK login has been handed to
            // LoginHandler, with this activity as its progress listener.
            loginFragment?.showLoadingAnimation()
        } else if (requestCode == 20560 && resultCode == 10) {
            showLoginFragment()
        }
    }

    private fun registerLoginReceiver() {
        val filter = IntentFilter()
        filter.addAction("action_login_success")
        filter.addAction("action_login_failed")
        filter.addAction("action_login_cancel")
        filter.addAction("action_jump_to_chat")
        filter.addAction("action_login_finish")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(loginReceiver, filter)
        // Registration starts in onCreate, so the receiver listens from the start.
        receiverRegistered = true
    }

    private var receiverRegistered = false
    private fun unregisterLoginReceiver() {
        if (!receiverRegistered) return
        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(loginReceiver)
        } catch (e: Exception) {
        }
        receiverRegistered = false
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLoginReceiver()
    }

    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Broadcasts are ignored while the activity is finishing or before the download button
            // has ever shown the login fragment.
            if (isFinishing || loginFragment == null) return
            if ("action_login_success" == action) {
                requestDownloadData()
            } else if ("action_login_failed" == action) {
                val pageName = intent.getStringExtra("extra_string_from_page")
                // A failure reported from the "EmailLogin" page skips the dialog and keeps the
                // fragment. Any other page, or a missing page name, gives error 2.
                if (TextUtils.isEmpty(pageName) || "EmailLogin" != pageName) {
                    showErrorDialog(2, finishRunnable)
                    removeLoginFragment()
                }
                hideLoading()
            } else if ("action_login_cancel" == action) {
                removeLoginFragment()
            } else if ("action_login_finish" == action) {
                removeLoginFragment()
            }
            // Runs after every action that passes the first check, including action_jump_to_chat,
            // which matches no branch, and runs even after the fragment has been removed.
            loginFragment?.showProgress()
        }
    }
}
