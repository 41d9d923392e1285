/*
 * Runs one login as a suspending call: start shows the login dialog and suspends until a result
 * arrives, either from the dialog's cancel callback or from a local broadcast. Both paths hold the
 * same continuation, and each swallows the exception a second resume throws, so the first result
 * wins. Each receiver is kept in a set until its login ends, so onCleared can unregister any still
 * pending after cancelling the job. The context stored by start is what unregistering uses later.
 */
package com.bravonex.app.sns.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bravonex.app.manager.CoroutineHelper
import com.bravonex.baselib.config.Logger
import com.bravonex.baselib.sns.callback.LoginCallback
import com.bravonex.baselib.sns.callback.LoginStateCallback
import com.bravonex.cloudlib.sns.SnsUtils
import com.bravonex.cloudlib.sns.login.LoginEventManager
import com.bravonex.cloudlib.sns.model.LoginInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers

class UserLoginViewModel : ViewModel(), CoroutineScope {
  companion object {
    const val ACTION_LOGIN_SUCCESS: String = "action_login_success"
    const val ACTION_LOGIN_FAILED: String = "action_login_failed"
    const val ACTION_LOGIN_CANCEL: String = "action_login_cancel"
    const val ACTION_LOGIN_CANCEL_FROM_LOGIN: String = "action_login_cancel_from_login"
    const val ACTION_JUMP_TO_CHAT: String = "action_jump_to_chat"
    const val ACTION_LOGIN_FINISH: String = "action_login_finish"
  }

  private val job: CompletableJob = Job()

  /**
   * Coroutines in this scope run on the main thread, and cancelling job in onCleared cancels all
   * of them.
   */
  override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + job

  @Volatile
  private var started = false

  /**
   * Set by start and cleared in onCleared; unregisterReceiver needs it to reach the same
   * LocalBroadcastManager used for registering.
   */
  private var context: Context? = null
  /**
   * Holds receivers whose login has not yet returned, so onCleared can unregister them if the
   * model is cleared mid-login.
   */
  private val receivers: HashSet<LoginReceiver> = HashSet()

  private val loginResultLiveData = MutableLiveData<LoginInfo>()

  sealed class LoginResult {
    object Success : LoginResult()
    object Failed : LoginResult()
    object Cancel : LoginResult()
    object Finish : LoginResult()
  }

  /**
   * The receiver is registered before the dialog is shown, so a broadcast sent as soon as the
   * dialog acts is not missed. After await returns, the receiver is unregistered and dropped from
   * the set, so each call cleans up only its own receiver.
   */
  suspend fun start(activity: FragmentActivity, from: String = "LoginNormal", startTime: Long = System.currentTimeMillis(),
                    source: Int = 0,
                    contentStrId: Int = 0): LoginResult {
    this.context = activity
    started = true
    Logger.log("new model login start")
    var loginReceiver: LoginReceiver? = null
    return CoroutineHelper.asyncWithContinuation<LoginResult>(coroutineContext) { _, continuation ->
      val intentFilter = createIntentFilter()
      loginReceiver = LoginReceiver(continuation)
      receivers.add(loginReceiver!!)
      LocalBroadcastManager.getInstance(context!!).registerReceiver(loginReceiver!!, intentFilter)
      showLoginDialog(continuation, activity, from, startTime, source, contentStrId)
    }.await().also {
      // loginReceiver stays null only if the block never ran, in which case nothing was
      // registered.
      loginReceiver?.let { receiver ->
        unregisterReceiver(receiver)
        receivers.remove(receiver)
      }
      Logger.log("new model login end loginResult = $it")
    }
  }

  private fun showLoginDialog(continuation: Continuation<LoginResult>, activity: FragmentActivity,
                              from: String, startTime: Long,
                              titleStrId: Int, contentStrId: Int) {
    NormalLoginDialogFragment.startLogin(activity, LoginDialogCallback(continuation), from,
        startTime, titleStrId, contentStrId)
  }

  /**
   * One filter covers every action the receiver's branches compare against.
   */
  private fun createIntentFilter(): IntentFilter {
    return IntentFilter().apply {
      addAction(ACTION_LOGIN_SUCCESS)
      addAction(ACTION_LOGIN_FAILED)
      addAction(ACTION_LOGIN_CANCEL)
      addAction(ACTION_LOGIN_CANCEL_FROM_LOGIN)
      addAction(ACTION_JUMP_TO_CHAT)
      addAction(ACTION_LOGIN_FINISH)
    }
  }

  /**
   * Of these callbacks, only onCancel resumes the continuation; success, failure and finish reach
   * start through broadcasts instead.
   */
  class LoginDialogCallback(private val continuation: Continuation<LoginResult>) : LoginStateCallback(), LoginCallback {
    override fun onShow() {
    }

    override fun onLogin() {
    }

    override fun onLoading() {
      Logger.log("new model login loading")
    }

    override fun onCancel() {
      Logger.log("new model login cancel")
      try {
        continuation.resume(LoginResult.Cancel)
      } catch (ignored: Exception) {
      }
    }
  }

  class LoginReceiver(private val continuation: Continuation<LoginResult>) : BroadcastReceiver() {
    // A continuation may only be resumed once, so later resumes are ignored.
    override fun onReceive(context: Context, intent: Intent) {
      val action = intent.action
      if (UserLoginViewModel.ACTION_LOGIN_SUCCESS == action) {
        try {
          continuation.resume(LoginResult.Success)
        } catch (ignored: Exception) {
        }
      } else if (UserLoginViewModel.ACTION_LOGIN_FAILED == action) {
        Logger.log("Login failed")
        try {
          continuation.resume(LoginResult.Failed)
        } catch (ignored: Exception) {
        }
        val from = intent.getStringExtra("extra_string_from_page")
        // The source page is read here but not acted on.
        if (!TextUtils.isEmpty(from) && "EmailLogin" != from) {
        }
      } else if (UserLoginViewModel.ACTION_LOGIN_CANCEL == action) {
        Logger.log("Login cancel")
        try {
          continuation.resume(LoginResult.Cancel)
        } catch (ignored: Exception) {
        }
      } else if (UserLoginViewModel.ACTION_LOGIN_CANCEL_FROM_LOGIN == action) {
        Logger.log("Login cancel from login")
        try {
          continuation.resume(LoginResult.Cancel)
        } catch (ignored: Exception) {
        }
      } else if (UserLoginViewModel.ACTION_LOGIN_FINISH == action) {
        // The finish hooks below run on every finish broadcast, even when the continuation was
        // already resumed and the resume above was ignored.
        Logger.log("Login finish")
        try {
          continuation.resume(LoginResult.Finish)
        } catch (ignored: Exception) {
        }
        SnsUtils.onLoginFinish()
        LoginEventManager.Holder.instance.onLoginFinish()
      }
    }
  }

  private fun unregisterReceiver(receiver: LoginReceiver) {
    try {
      LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    } catch (ignored: Exception) {
    }
  }

  /**
   * Unregistering again is harmless here, since start removes a receiver from the set once it has
   * unregistered it.
   */
  override fun onCleared() {
    job.cancel()
    receivers.forEach {
      try {
        unregisterReceiver(it)
      } catch (ignored: Exception) {
      }
    }
    context = null
  }
}
